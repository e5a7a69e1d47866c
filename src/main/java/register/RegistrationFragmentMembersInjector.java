/*
 * One static setter that writes a preferences store into the registration fragment's field.
 */
package register;

import app.userdata.PreferencesDataStore;
import tv.accedo.one.app.authentication.pages.register.RegistrationFragment;

/**
 * Static field injectors for {@link RegistrationFragment}.
 */
public final class RegistrationFragmentMembersInjector {
  private RegistrationFragmentMembersInjector() {
  }

  /**
   * Named for a user data store, yet takes and stores a PreferencesDataStore.
   */
  public static void injectUserDataStore(RegistrationFragment instance, PreferencesDataStore preferencesDataStore) {
    instance.preferencesDataStore = preferencesDataStore;
  }
}
