/*
 * Static setters, one per dependency, each assigning its argument directly to a field of the
 * passed player fragment; none reads another field, so they can run in any order.
 */
package playback;

import app.player.PluginLoader;
import app.repository.ConfigRepository;
import app.userdata.PreferencesDataStore;
import consent.ConsentManager;
import tv.accedo.one.app.playback.VideoPlayerFragment;
import tv.accedo.one.core.analytics.OneAnalytics;

/**
 * Static field injector for {@link VideoPlayerFragment}.
 */
public final class VideoPlayerFragmentMembersInjector {
  private VideoPlayerFragmentMembersInjector() {
  }

  public static void injectConfigRepository(VideoPlayerFragment instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectPluginLoader(VideoPlayerFragment instance, PluginLoader pluginLoader) {
    // The PluginLoader lands in the field named pluginFactory.
    instance.pluginFactory = pluginLoader;
  }

  public static void injectUserDataStore(VideoPlayerFragment instance, PreferencesDataStore preferencesDataStore) {
    // Takes a PreferencesDataStore despite the method name and stores it as preferencesDataStore.
    instance.preferencesDataStore = preferencesDataStore;
  }

  public static void injectAnalytics(VideoPlayerFragment instance, OneAnalytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectConsentManager(VideoPlayerFragment instance, ConsentManager consentManager) {
    // The ConsentManager lands in consentManagementFactory.
    instance.consentManagementFactory = consentManager;
  }
}
