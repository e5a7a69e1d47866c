/*
 * Builds a ConfigService from the Application, AppPreferences and NetworkContext via AppModule's
 * provideBundledConfigService; Dagger's check throws if the module returns null instead of handing
 * null to dependents.
 */
package app.di;

import android.app.Application;

import app.api.ConfigService;
import app.api.NetworkContext;

import parser.AppPreferences;

public final class RepositoryProvider {
  public static ConfigService provideRepository(Application application, AppPreferences preferences,
      NetworkContext networkContext) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(
        AppModule.INSTANCE.provideBundledConfigService(application, preferences, networkContext));
  }
}
