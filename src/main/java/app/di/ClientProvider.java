package app.di;

import app.api.NetworkContext;
import app.api.PageService;

/**
 * Factory for PageService, created by provideCacheService from the network context.
 */
public final class ClientProvider implements dagger.internal.Factory<PageService> {
  public static PageService provideClient(NetworkContext networkContext) {
    return dagger.internal.Preconditions.d(AppModule.INSTANCE.provideCacheService(networkContext));
  }
}
