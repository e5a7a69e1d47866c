package more;

import app.navigation.NavigationListener;
import app.repository.ConfigRepository;
import app.repository.EpgRepository;
import app.userdata.PreferencesDataStore;
import app.userdata.UserDataStore;
import consent.ConsentManager;
import tv.accedo.one.app.more.MoreFragment;
import tv.accedo.one.core.analytics.OneAnalytics;

/**
 * Static field injectors for {@link MoreFragment}.
 */
public final class MoreFragmentMembersInjector {
  private MoreFragmentMembersInjector() {
  }

  public static void injectConfigRepository(MoreFragment instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectEpgRepository(MoreFragment instance, EpgRepository epgRepository) {
    instance.epgRepository = epgRepository;
  }

  public static void injectAnalytics(MoreFragment instance, OneAnalytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectUserDataStore(MoreFragment instance, UserDataStore userDataStore) {
    instance.userDataStore = userDataStore;
  }

  public static void injectNavigationListenerFactory(MoreFragment instance, NavigationListener.NavigationListenerFactory navigationListenerFactory) {
    instance.navigationListenerFactory = navigationListenerFactory;
  }

  public static void injectPreferencesDataStore(MoreFragment instance, PreferencesDataStore preferencesDataStore) {
    instance.preferencesDataStore = preferencesDataStore;
  }

  public static void injectConsentManagement(MoreFragment instance, ConsentManager consentManagementFactory) {
    instance.consentManagementFactory = consentManagementFactory;
  }
}
