package bootstrap;

import app.navigation.NavigationListener;
import app.repository.ConfigRepository;
import app.repository.EpgRepository;
import app.userdata.PreferencesDataStore;
import app.userdata.UserDataStore;
import deeplink.DeeplinkResolver;
import javax.inject.Provider;
import tv.accedo.one.app.bootstrap.BootstrapActivity;
import tv.accedo.one.app.navigation.views.BottomNavigationController;
import tv.accedo.one.core.plugins.interfaces.DownloadManager;

/**
 * Static field injectors for {@link BootstrapActivity}.
 */
public final class BootstrapActivityMembersInjector {
  private BootstrapActivityMembersInjector() {
  }

  public static void injectConfigRepository(BootstrapActivity instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectUserDataStore(BootstrapActivity instance, UserDataStore userDataStore) {
    instance.userDataStore = userDataStore;
  }

  public static void injectPreferences(BootstrapActivity instance, PreferencesDataStore preferences) {
    instance.preferences = preferences;
  }

  public static void injectDeeplinkResolver(BootstrapActivity instance, DeeplinkResolver deeplinkResolver) {
    instance.deeplinkResolver = deeplinkResolver;
  }

  public static void injectBottomNavigation(BootstrapActivity instance, BottomNavigationController oneNavigationViewManager) {
    instance.oneNavigationViewManager = oneNavigationViewManager;
  }

  public static void injectNavigationListenerFactory(BootstrapActivity instance, NavigationListener.NavigationListenerFactory navigationListenerFactory) {
    instance.navigationListenerFactory = navigationListenerFactory;
  }

  public static void injectDownloadManagerProvider(BootstrapActivity instance, Provider<DownloadManager> downloadManagerProvider) {
    instance.downloadManagerProvider = downloadManagerProvider;
  }

  public static void injectEpgRepositoryProvider(BootstrapActivity instance, Provider<EpgRepository> epgRepositoryProvider) {
    instance.epgRepositoryProvider = epgRepositoryProvider;
  }
}
