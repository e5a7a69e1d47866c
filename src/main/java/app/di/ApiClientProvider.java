package app.di;

import android.app.Application;

import config.ServerConfig;

import mh.z_2;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Factory for z_2 built by provideOkHttpClientWithTimeouts; same inputs as OkHttpClientProvider
 * but a distinct module method.
 */
public final class ApiClientProvider implements dagger.internal.Factory<z_2> {
  public static z_2 provideApiClient(Application application, ServerConfig serverConfig,
      HttpLoggingInterceptor interceptor) {
    return dagger.internal.Preconditions.d(
        AppModule.INSTANCE.provideOkHttpClientWithTimeouts(application, serverConfig, interceptor));
  }
}
