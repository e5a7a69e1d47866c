package app.di;

import android.app.Application;

import app.secure.CacheStore;

/**
 * Factory for CacheStore, created from the application by provideStorage.
 */
public final class CacheProvider implements dagger.internal.Factory<CacheStore> {
  public static CacheStore provideCache(Application application) {
    return dagger.internal.Preconditions.d(AppModule.INSTANCE.provideStorage(application));
  }
}
