package search;

import actions.ButtonActions;
import app.navigation.NavigationListener;
import app.repository.ConfigRepository;
import app.repository.ContentRepository;
import tv.accedo.one.app.search.SearchFragment;
import tv.accedo.one.core.analytics.OneAnalytics;

/**
 * Static field injectors for {@link SearchFragment}.
 */
public final class SearchFragmentMembersInjector {
  private SearchFragmentMembersInjector() {
  }

  public static void injectConfigRepository(SearchFragment instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectContentRepository(SearchFragment instance, ContentRepository adapterFactory) {
    instance.adapterFactory = adapterFactory;
  }

  public static void injectAnalytics(SearchFragment instance, OneAnalytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectNavigationListenerFactory(SearchFragment instance, NavigationListener.NavigationListenerFactory navigationListenerFactory) {
    instance.navigationListenerFactory = navigationListenerFactory;
  }

  public static void injectButtonActions(SearchFragment instance, ButtonActions viewFactory) {
    instance.viewFactory = viewFactory;
  }
}
