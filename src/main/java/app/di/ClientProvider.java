/*
 * Supplies a PageService from AppModule's provideCacheService for the given NetworkContext,
 * throwing on a null result.
 */
package app.di;

import app.api.NetworkContext;
import app.api.PageService;

public final class ClientProvider {
  public static PageService provideClient(NetworkContext networkContext) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCacheService(networkContext));
  }
}
