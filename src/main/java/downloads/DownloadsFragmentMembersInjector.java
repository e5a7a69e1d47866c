/*
 * Static setters that each write one dependency straight into a field of a DownloadsFragment, so
 * those fields must be public. Every call replaces any earlier value and checks nothing for null.
 * The calls are independent of each other and can come in any order.
 */
package downloads;

import javax.inject.Provider;

import app.navigation.NavigationListener;
import app.repository.ConfigRepository;
import app.userdata.UserDataStore;
import tv.accedo.one.app.downloads.DownloadsFragment;
import tv.accedo.one.core.analytics.OneAnalytics;
import tv.accedo.one.core.plugins.interfaces.DownloadManager;

/**
 * Static field injectors for {@link DownloadsFragment}.
 */
public final class DownloadsFragmentMembersInjector {
  public static void injectConfigRepository(DownloadsFragment instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectUserDataStore(DownloadsFragment instance, UserDataStore userDataStore) {
    instance.userDataStore = userDataStore;
  }

  public static void injectNavigationListenerFactory(DownloadsFragment instance,
      NavigationListener.NavigationListenerFactory navigationListenerFactory) {
    // The factory itself is stored, not a listener built from it.
    instance.navigationListenerFactory = navigationListenerFactory;
  }

  /**
   * The provider is kept, so the download plugin is loaded only when the screen asks for it.
   */
  public static void injectDownloadManager(DownloadsFragment instance, Provider<DownloadManager> downloadManager) {
    instance.downloadManagerProvider = downloadManager;
  }

  public static void injectAnalytics(DownloadsFragment instance, OneAnalytics analytics) {
    instance.analytics = analytics;
  }
}
