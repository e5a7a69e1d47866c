package app.di;

import android.app.Application;

import config.ServerConfig;

import mh.z_2;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Factory for z_2 from application, server config and logging interceptor; a second factory builds
 * z_2 through a different module method.
 */
public final class OkHttpClientProvider implements dagger.internal.Factory<z_2> {
  public static z_2 provideOkHttpClient(Application application, ServerConfig serverConfig,
      HttpLoggingInterceptor interceptor) {
    return dagger.internal.Preconditions.d(
        AppModule.INSTANCE.provideOkHttpClient(application, serverConfig, interceptor));
  }
}
