/*
 * Static setters that copy a HiltWorkerFactory, a UserDataStore and a String into the
 * workerFactory, userDataStore and xApplicationId fields of OneApplication; each call overwrites
 * the field's current value.
 */
package app.injection;

import androidx.hilt.work.HiltWorkerFactory;
import app.userdata.UserDataStore;
import tv.accedo.one.app.OneApplication;

/**
 * Static field injectors for {@link OneApplication}.
 */
public final class OneApplicationMembersInjector {
  public static void injectSessionManager(OneApplication instance, HiltWorkerFactory sessionManager) {
    instance.workerFactory = sessionManager;
  }

  public static void injectPreferences(OneApplication instance, UserDataStore preferences) {
    instance.userDataStore = preferences;
  }

  public static void injectVersionName(OneApplication instance, String versionName) {
    instance.xApplicationId = versionName;
  }
}
