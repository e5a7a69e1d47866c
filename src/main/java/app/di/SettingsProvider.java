package app.di;

import app.api.NetworkContext;
import app.api.PlaybackService;

/**
 * Factory for PlaybackService, created by provideUserService from the network context.
 */
public final class SettingsProvider implements dagger.internal.Factory<PlaybackService> {
  public static PlaybackService provideSettings(NetworkContext networkContext) {
    return dagger.internal.Preconditions.d(AppModule.INSTANCE.provideUserService(networkContext));
  }
}
