/*
 * Static setters for MoreItemsFragment that store four dependencies unchanged, one field per call,
 * in any order and with no null checks. Each call overwrites the previous value, so injecting
 * twice keeps the last objects. The set matches the MoreFragment setters without the epg,
 * analytics and navigation ones.
 */
package more;

import app.repository.ConfigRepository;
import app.userdata.PreferencesDataStore;
import app.userdata.UserDataStore;
import consent.ConsentManager;
import tv.accedo.one.app.more.MoreItemsFragment;

/**
 * Static field injectors for {@link MoreItemsFragment}.
 */
public final class MoreItemsFragmentMembersInjector {
  public static void injectConfigRepository(MoreItemsFragment instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectPreferencesDataStore(MoreItemsFragment instance, PreferencesDataStore preferencesDataStore) {
    instance.preferencesDataStore = preferencesDataStore;
  }

  public static void injectUserDataStore(MoreItemsFragment instance, UserDataStore userDataStore) {
    instance.userDataStore = userDataStore;
  }

  /**
   * The ConsentManager goes into consentManagementFactory, which builds the plugin on first use.
   */
  public static void injectConsentManagement(MoreItemsFragment instance, ConsentManager consentManagement) {
    instance.consentManagementFactory = consentManagement;
  }
}
