/*
 * Supplies an AuthService from AppModule's provideApiService for the given NetworkContext,
 * throwing on a null result.
 */
package app.di;

import app.api.AuthService;
import app.api.NetworkContext;

public final class SessionStoreProvider {
  public static AuthService provideSessionStore(NetworkContext networkContext) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideApiService(networkContext));
  }
}
