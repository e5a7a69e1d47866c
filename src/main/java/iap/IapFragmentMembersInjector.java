package iap;

import app.navigation.NavigationListener;
import app.repository.ConfigRepository;
import tv.accedo.one.app.iap.IAPFragment;
import tv.accedo.one.core.analytics.OneAnalytics;

/**
 * Static field injectors for {@link IAPFragment}.
 */
public final class IapFragmentMembersInjector {
  private IapFragmentMembersInjector() {
  }

  public static void injectConfigRepository(IAPFragment instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectNavigationListenerFactory(IAPFragment instance, NavigationListener.NavigationListenerFactory navigationListenerFactory) {
    instance.navigationListenerFactory = navigationListenerFactory;
  }

  public static void injectAnalytics(IAPFragment instance, OneAnalytics analytics) {
    instance.analytics = analytics;
  }
}
