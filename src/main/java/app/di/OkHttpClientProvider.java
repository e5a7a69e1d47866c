package app.di;

import android.app.Application;

import config.ServerConfig;

import okhttp3.OkHttpClient;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Factory for OkHttpClient from application, server config and logging interceptor; a second factory builds
 * OkHttpClient through a different module method.
 */
public final class OkHttpClientProvider {
  public static OkHttpClient provideOkHttpClient(Application application, ServerConfig serverConfig,
      HttpLoggingInterceptor interceptor) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(
        AppModule.INSTANCE.provideOkHttpClient(application, serverConfig, interceptor));
  }
}
