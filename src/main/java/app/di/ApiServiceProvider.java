/*
 * Builds a ContentService from the NetworkContext via AppModule's provideDefaultService; a null
 * result throws instead of being injected.
 */
package app.di;

import app.api.ContentService;
import app.api.NetworkContext;

public final class ApiServiceProvider {
  public static ContentService provideApiService(NetworkContext networkContext) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDefaultService(networkContext));
  }
}
