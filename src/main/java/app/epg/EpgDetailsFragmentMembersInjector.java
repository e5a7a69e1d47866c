/*
 * Static setters that each copy one dependency into a field of EpgDetailsFragment: the analytics
 * object, the navigation listener factory into navigationListenerFactory, and a Provider<Long>
 * into networkTimeProvider. Each call overwrites whatever the field held.
 */
package app.epg;

import app.navigation.NavigationListener;
import javax.inject.Provider;

import tv.accedo.one.app.epg.EpgDetailsFragment;
import tv.accedo.one.core.analytics.OneAnalytics;

/**
 * Static field injectors for {@link EpgDetailsFragment}.
 */
public final class EpgDetailsFragmentMembersInjector {
  public static void injectAnalytics(EpgDetailsFragment instance, OneAnalytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectEventListener(EpgDetailsFragment instance,
      NavigationListener.NavigationListenerFactory eventListener) {
    instance.navigationListenerFactory = eventListener;
  }

  public static void injectClock(EpgDetailsFragment instance, Provider<Long> clock) {
    instance.networkTimeProvider = clock;
  }
}
