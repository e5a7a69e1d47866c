/*
 * Passes the Application and string map to AppModule's getPlatformName and returns its String,
 * throwing if null.
 */
package app.di;

import android.app.Application;

import java.util.Map;

public final class RequestHeaderProvider {
  public static String provideRequestHeader(Application application, Map<String, String> map) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.getPlatformName(application, map));
  }
}
