package app.di;

import player.PlayerModule.PlayerSettings;

import parser.AppPreferences;

/**
 * Factory for PlayerSettings, derived from the stored preferences through
 * provideConfigParserAdapter.
 */
public final class PlayerConfigProvider implements dagger.internal.Factory<PlayerSettings> {
  public static PlayerSettings providePlayerConfig(AppPreferences preferences) {
    return dagger.internal.Preconditions.d(AppModule.INSTANCE.provideConfigParserAdapter(preferences));
  }
}
