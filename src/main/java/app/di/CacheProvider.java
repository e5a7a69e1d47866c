/*
 * Builds a CacheStore for the Application via AppModule's provideStorage, throwing on a null
 * result.
 */
package app.di;

import android.app.Application;

import app.secure.CacheStore;

public final class CacheProvider {
  public static CacheStore provideCache(Application application) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStorage(application));
  }
}
