/*
 * Builds the HttpLoggingInterceptor from AppConfig via AppModule's provideLoggingInterceptor;
 * Dagger's check throws if it returns null.
 */
package app.di;

import config.AppConfig;

import okhttp3.logging.HttpLoggingInterceptor;

public final class LoggingInterceptorProvider {
  public static HttpLoggingInterceptor provideLoggingInterceptor(AppConfig appConfig) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideLoggingInterceptor(appConfig));
  }
}
