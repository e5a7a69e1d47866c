package user;

import actions.ButtonActions;
import app.navigation.NavigationListener;
import app.repository.ConfigRepository;
import tv.accedo.one.app.user.UserAssetsFragment;
import tv.accedo.one.core.analytics.OneAnalytics;

/**
 * Static field injectors for {@link UserAssetsFragment}.
 */
public final class UserAssetsFragmentMembersInjector {
  private UserAssetsFragmentMembersInjector() {
  }

  public static void injectConfigRepository(UserAssetsFragment instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectAnalytics(UserAssetsFragment instance, OneAnalytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectButtonActions(UserAssetsFragment instance, ButtonActions viewFactory) {
    instance.viewFactory = viewFactory;
  }

  public static void injectNavigationListenerFactory(UserAssetsFragment instance, NavigationListener.NavigationListenerFactory navigationListenerFactory) {
    instance.navigationListenerFactory = navigationListenerFactory;
  }
}
