package app.di;

import app.api.NetworkContext;
import app.api.PurchaseService;

import okhttp3.OkHttpClient;

/**
 * Factory for PurchaseService; needs both the network context and a OkHttpClient instance.
 */
public final class RetrofitProvider {
  public static PurchaseService provideRetrofit(NetworkContext networkContext, OkHttpClient client) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStreamingService(networkContext, client));
  }
}
