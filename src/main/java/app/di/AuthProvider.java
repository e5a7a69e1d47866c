/*
 * Supplies an AuthStore from AppModule's provideAnalyticsService for the given NetworkContext,
 * throwing on a null result.
 */
package app.di;

import app.api.AuthStore;
import app.api.NetworkContext;

public final class AuthProvider {
  public static AuthStore provideAuth(NetworkContext networkContext) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAnalyticsService(networkContext));
  }
}
