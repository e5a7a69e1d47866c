package playback;

import app.player.PluginLoader;
import app.repository.ConfigRepository;
import app.userdata.PreferencesDataStore;
import consent.ConsentManager;
import tv.accedo.one.app.playback.VideoPlayerFragment;
import tv.accedo.one.core.analytics.OneAnalytics;

/**
 * Static field injectors for {@link VideoPlayerFragment}.
 */
public final class VideoPlayerFragmentMembersInjector {
  private VideoPlayerFragmentMembersInjector() {
  }

  public static void injectConfigRepository(VideoPlayerFragment instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectPluginLoader(VideoPlayerFragment instance, PluginLoader pluginFactory) {
    instance.pluginFactory = pluginFactory;
  }

  public static void injectUserDataStore(VideoPlayerFragment instance, PreferencesDataStore preferencesDataStore) {
    instance.preferencesDataStore = preferencesDataStore;
  }

  public static void injectAnalytics(VideoPlayerFragment instance, OneAnalytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectConsentManager(VideoPlayerFragment instance, ConsentManager consentManagementFactory) {
    instance.consentManagementFactory = consentManagementFactory;
  }
}
