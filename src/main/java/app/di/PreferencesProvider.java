package app.di;

import android.app.Application;

import parser.AppPreferences;

/**
 * Factory for AppPreferences, created from the application by provideOneParser.
 */
public final class PreferencesProvider implements dagger.internal.Factory<AppPreferences> {
  public static AppPreferences providePreferences(Application application) {
    return dagger.internal.Preconditions.d(AppModule.INSTANCE.provideOneParser(application));
  }
}
