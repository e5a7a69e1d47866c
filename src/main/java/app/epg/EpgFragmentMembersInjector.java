/*
 * Static setters that copy the analytics object and a Provider<Long> into the analytics and
 * networkTimeProvider fields of an EpgFragment; each call overwrites the previous value.
 */
package app.epg;

import javax.inject.Provider;

import tv.accedo.one.app.epg.EpgFragment;
import tv.accedo.one.core.analytics.OneAnalytics;

/**
 * Static field injectors for {@link EpgFragment}.
 */
public final class EpgFragmentMembersInjector {
  public static void injectAnalytics(EpgFragment instance, OneAnalytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectClock(EpgFragment instance, Provider<Long> clock) {
    instance.networkTimeProvider = clock;
  }
}
