/*
 * Supplies AppPreferences for the Application via AppModule's provideOneParser; a null result
 * throws rather than being injected.
 */
package app.di;

import android.app.Application;

import parser.AppPreferences;

public final class PreferencesProvider {
  public static AppPreferences providePreferences(Application application) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOneParser(application));
  }
}
