package downloads;

import app.navigation.NavigationListener;
import app.repository.ConfigRepository;
import app.userdata.UserDataStore;
import javax.inject.Provider;
import tv.accedo.one.app.downloads.DownloadsFragment;
import tv.accedo.one.core.analytics.OneAnalytics;
import tv.accedo.one.core.plugins.interfaces.DownloadManager;

/**
 * Static field injectors for {@link DownloadsFragment}.
 */
public final class DownloadsFragmentMembersInjector {
  private DownloadsFragmentMembersInjector() {
  }

  public static void injectConfigRepository(DownloadsFragment instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectUserDataStore(DownloadsFragment instance, UserDataStore userDataStore) {
    instance.userDataStore = userDataStore;
  }

  public static void injectNavigationListenerFactory(DownloadsFragment instance, NavigationListener.NavigationListenerFactory navigationListenerFactory) {
    instance.navigationListenerFactory = navigationListenerFactory;
  }

  public static void injectDownloadManager(DownloadsFragment instance, Provider<DownloadManager> downloadManager) {
    instance.downloadManager = downloadManager;
  }

  public static void injectAnalytics(DownloadsFragment instance, OneAnalytics analytics) {
    instance.analytics = analytics;
  }
}
