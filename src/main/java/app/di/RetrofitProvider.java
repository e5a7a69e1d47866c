package app.di;

import app.api.NetworkContext;
import app.api.PurchaseService;

import mh.z_2;

/**
 * Factory for PurchaseService; needs both the network context and a z_2 instance.
 */
public final class RetrofitProvider implements dagger.internal.Factory<PurchaseService> {
  public static PurchaseService provideRetrofit(NetworkContext networkContext, z_2 client) {
    return dagger.internal.Preconditions.d(AppModule.INSTANCE.provideStreamingService(networkContext, client));
  }
}
