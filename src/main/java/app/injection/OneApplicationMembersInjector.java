package app.injection;

import account.AuthRepository;
import app.userdata.UserDataStore;
import inject.MembersInjector;
import tv.accedo.one.app.OneApplication;

/**
 * Static field injectors for {@link OneApplication}.
 */
public final class OneApplicationMembersInjector implements MembersInjector<OneApplication> {
  /**
   * Assigns the field directly and does no null check, so whatever the component supplies is
   * stored as is.
   */
  public static void injectSessionManager(OneApplication instance, UserDataStore sessionManager) {
    instance.userDataStore = sessionManager;
  }

  /**
   * The parameter name does not match the field it fills: the AuthRepository goes into
   * workerFactory.
   */
  public static void injectPreferences(OneApplication instance, AuthRepository preferences) {
    instance.workerFactory = preferences;
  }

  /**
   * The string is written to xApplicationId, whatever the parameter name suggests.
   */
  public static void injectVersionName(OneApplication instance, String versionName) {
    instance.xApplicationId = versionName;
  }
}
