/*
 * Static setters that write a config repository, analytics and a navigation listener factory
 * straight into an AuthBaseFragment's fields. The fields must stay non-private for these direct
 * writes, and a repeated call simply overwrites the earlier value.
 */
package authpages;

import app.auth.AuthBaseFragment;
import app.navigation.NavigationListener;
import app.repository.ConfigRepository;
import tv.accedo.one.core.analytics.OneAnalytics;

/**
 * Static field injectors for {@link AuthBaseFragment}.
 */
public final class AuthBaseFragmentMembersInjector {
  private AuthBaseFragmentMembersInjector() {
  }

  public static void injectConfigRepository(AuthBaseFragment instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectAnalytics(AuthBaseFragment instance, OneAnalytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectNavigationListenerFactory(AuthBaseFragment instance, NavigationListener.NavigationListenerFactory navigationListenerFactory) {
    instance.navigationListenerFactory = navigationListenerFactory;
  }
}
