/*
 * Supplies an AppConfig from AppModule's provideLogger, throwing through Dagger's check if null.
 */
package app.di;

import config.AppConfig;

public final class ConfigProvider {
  public static AppConfig provideConfig() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideLogger());
  }
}
