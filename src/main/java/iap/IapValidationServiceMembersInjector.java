/*
 * Static setters that copy each dependency into a field of an IAPValidationService, one field per
 * call and in any order. All but one store the object exactly as given. The IapPlugin provider is
 * wrapped first, so the service receives a lazy handle rather than a plugin. Nothing checks for
 * null, and the private constructor rules out instances.
 */
package iap;

import app.repository.BillingRepository;
import app.repository.ConfigRepository;
import app.repository.UserRepository;
import app.userdata.BillingDataStore;
import app.userdata.UserDataStore;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;
import tv.accedo.one.app.iap.IAPValidationService;
import tv.accedo.one.core.plugins.interfaces.IapPlugin;

/**
 * Static field injectors for {@link IAPValidationService}.
 */
public final class IapValidationServiceMembersInjector {
  private IapValidationServiceMembersInjector() {
  }

  public static void injectBillingDataStore(IAPValidationService instance, BillingDataStore billingDataStore) {
    instance.billingDataStore = billingDataStore;
  }

  public static void injectUserDataStore(IAPValidationService instance, UserDataStore userDataStore) {
    instance.userDataStore = userDataStore;
  }

  public static void injectBillingRepository(IAPValidationService instance, BillingRepository billingRepository) {
    instance.billingRepository = billingRepository;
  }

  public static void injectUserRepository(IAPValidationService instance, UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectConfigRepository(IAPValidationService instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  /** The plugin is built on the service's first get(), once. */
  public static void injectIapPlugin(IAPValidationService instance, Provider<IapPlugin> iapPlugin) {
    // DoubleCheck.lazy caches the first get() result and synchronizes that first call, so threads
    // sharing the service all see one plugin.
    instance.iapPlugin = DoubleCheck.lazy(iapPlugin);
  }
}
