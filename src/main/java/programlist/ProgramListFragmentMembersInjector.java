package programlist;

import app.navigation.NavigationListener;
import app.repository.ConfigRepository;
import tv.accedo.one.app.programlist.ProgramListFragment;
import tv.accedo.one.core.analytics.OneAnalytics;

/**
 * Static field injectors for {@link ProgramListFragment}.
 */
public final class ProgramListFragmentMembersInjector {
  private ProgramListFragmentMembersInjector() {
  }

  public static void injectAnalytics(ProgramListFragment instance, OneAnalytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectConfigRepository(ProgramListFragment instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectNavigationListenerFactory(ProgramListFragment instance, NavigationListener.NavigationListenerFactory navigationListenerFactory) {
    instance.navigationListenerFactory = navigationListenerFactory;
  }
}
