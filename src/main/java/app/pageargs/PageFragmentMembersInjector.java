package app.pageargs;

import actions.ButtonActions;

import app.navigation.NavigationListener;

import app.repository.ConfigRepository;

import tv.accedo.one.app.page.PageFragment;
import tv.accedo.one.core.analytics.OneAnalytics;

/**
 * Field injection for {@link PageFragment}.
 *
 * <p>Fields being injected:
 *
 * <ol>
 *   <li>{@link PageFragment#configRepository}
 *   <li>{@link PageFragment#navigationListenerFactory}
 *   <li>{@link PageFragment#analytics}
 *   <li>{@link PageFragment#buttonActions}
 * </ol>
 */
public final class PageFragmentMembersInjector {
  /**
   * Injects the given {@code injectedField} argument into the {@link PageFragment#configRepository}
   * field.
   */
  public static void injectConfigRepository(PageFragment instance,
      ConfigRepository injectedField) {
    // Direct assignment with no null check. A later call overwrites the value.
    instance.configRepository = injectedField;
  }

  /**
   * Injects the given {@code injectedField} argument into the
   * {@link PageFragment#navigationListenerFactory}
   * field.
   */
  public static void injectNavigationListenerFactory(PageFragment instance,
      NavigationListener.NavigationListenerFactory injectedField) {
    // Stores the factory as given. Nothing here creates a listener.
    instance.navigationListenerFactory = injectedField;
  }

  /**
   * Injects the given {@code injectedField} argument into the {@link PageFragment#analytics} field.
   */
  public static void injectAnalytics(PageFragment instance, OneAnalytics injectedField) {
    // Direct assignment. A second call replaces the earlier analytics instance.
    instance.analytics = injectedField;
  }

  /**
   * Injects the given {@code injectedField} argument into the {@link PageFragment#buttonActions}
   * field.
   */
  public static void injectButtonActions(PageFragment instance, ButtonActions injectedField) {
    // Stores the button actions as given, with no null check.
    instance.buttonActions = injectedField;
  }
}
