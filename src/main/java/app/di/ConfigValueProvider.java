/*
 * Passes the string map and basePath to AppModule's getApplicationId and returns its String,
 * throwing if null.
 */
package app.di;

import java.util.Map;

public final class ConfigValueProvider {
  public static String provideConfigValue(Map<String, String> repository, String basePath) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.getApplicationId(repository, basePath));
  }
}
