package app.di;

import config.AppConfig;

/**
 * Factory for AppConfig; the value comes from the module's provideLogger, whatever that method's
 * name suggests.
 */
public final class ConfigProvider implements dagger.internal.Factory<AppConfig> {
  public static AppConfig provideConfig() {
    return dagger.internal.Preconditions.d(AppModule.INSTANCE.provideLogger());
  }
}
