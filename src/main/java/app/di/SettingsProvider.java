/*
 * Supplies a PlaybackService from AppModule's provideUserService for the given NetworkContext,
 * throwing on a null result.
 */
package app.di;

import app.api.NetworkContext;
import app.api.PlaybackService;

public final class SettingsProvider {
  public static PlaybackService provideSettings(NetworkContext networkContext) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUserService(networkContext));
  }
}
