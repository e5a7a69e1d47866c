package app.di;

import config.AppConfig;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Factory for the HTTP logging interceptor, whose setup depends on the given AppConfig.
 */
public final class LoggingInterceptorProvider implements dagger.internal.Factory<HttpLoggingInterceptor> {
  public static HttpLoggingInterceptor provideLoggingInterceptor(AppConfig appConfig) {
    return dagger.internal.Preconditions.d(AppModule.INSTANCE.provideLoggingInterceptor(appConfig));
  }
}
