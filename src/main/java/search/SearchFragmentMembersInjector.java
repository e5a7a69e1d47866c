/*
 * Static setters that each assign one dependency to a field of the passed search fragment; they
 * check nothing and overwrite, so the last call wins and null is stored as is.
 */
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
  public static void injectConfigRepository(SearchFragment instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  /**
   * The ContentRepository goes into adapterFactory, whatever the parameter is called.
   */
  public static void injectContentRepository(SearchFragment instance, ContentRepository contentRepository) {
    instance.adapterFactory = contentRepository;
  }

  public static void injectAnalytics(SearchFragment instance, OneAnalytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectNavigationListenerFactory(SearchFragment instance,
      NavigationListener.NavigationListenerFactory navigationListenerFactory) {
    // Stores the factory itself; no listener is made here.
    instance.navigationListenerFactory = navigationListenerFactory;
  }

  /**
   * The ButtonActions view factory goes into viewFactory.
   */
  public static void injectButtonActions(SearchFragment instance, ButtonActions buttonActions) {
    instance.viewFactory = buttonActions;
  }
}
