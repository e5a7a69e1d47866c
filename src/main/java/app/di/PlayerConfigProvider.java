package app.di;

import retrofit2.Converter;

import parser.AppPreferences;

/**
 * Factory for Converter.Factory, derived from the stored preferences through
 * provideConfigParserAdapter.
 */
public final class PlayerConfigProvider {
  public static Converter.Factory providePlayerConfig(AppPreferences preferences) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideConfigParserAdapter(preferences));
  }
}
