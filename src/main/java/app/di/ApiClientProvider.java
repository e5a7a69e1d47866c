package app.di;

import android.app.Application;

import config.ServerConfig;

import okhttp3.OkHttpClient;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Factory for OkHttpClient built by provideOkHttpClientWithTimeouts; same inputs as OkHttpClientProvider
 * but a distinct module method.
 */
public final class ApiClientProvider {
  public static OkHttpClient provideApiClient(Application application, ServerConfig serverConfig,
      HttpLoggingInterceptor interceptor) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(
        AppModule.INSTANCE.provideOkHttpClientWithTimeouts(application, serverConfig, interceptor));
  }
}
