package app.di;

import app.api.ContentService;
import app.api.NetworkContext;

/**
 * Factory for ContentService, created by provideDefaultService from the network context.
 */
public final class ApiServiceProvider implements dagger.internal.Factory<ContentService> {
  public static ContentService provideApiService(NetworkContext networkContext) {
    return dagger.internal.Preconditions.d(AppModule.INSTANCE.provideDefaultService(networkContext));
  }
}
