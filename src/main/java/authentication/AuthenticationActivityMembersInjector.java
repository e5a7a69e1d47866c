/*
 * Static setters that write a config repository and an analytics instance straight into an
 * AuthenticationActivity's fields. Those fields must stay visible to this package for the writes
 * to compile, and a repeated call overwrites the earlier value.
 */
package authentication;

import app.repository.ConfigRepository;
import tv.accedo.one.app.authentication.AuthenticationActivity;
import tv.accedo.one.core.analytics.OneAnalytics;

/**
 * Static field injector for {@link AuthenticationActivity}.
 */
public final class AuthenticationActivityMembersInjector {
  private AuthenticationActivityMembersInjector() {
  }

  public static void injectConfigRepository(AuthenticationActivity instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectAnalytics(AuthenticationActivity instance, OneAnalytics analytics) {
    instance.analytics = analytics;
  }
}
