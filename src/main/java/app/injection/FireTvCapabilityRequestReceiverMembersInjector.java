/*
 * Static setters that copy a ConfigRepository, a String and a UserDataStore into the
 * configRepository, deeplinkReceiver and userDataStore fields of FireTvCapabilityRequestReceiver.
 */
package app.injection;

import app.repository.ConfigRepository;
import app.userdata.UserDataStore;
import tv.accedo.one.app.FireTvCapabilityRequestReceiver;

/**
 * Static field injectors for {@link FireTvCapabilityRequestReceiver}.
 */
public final class FireTvCapabilityRequestReceiverMembersInjector {
  public static void injectCapabilityProvider(FireTvCapabilityRequestReceiver instance,
      ConfigRepository capabilityProvider) {
    instance.configRepository = capabilityProvider;
  }

  /**
   * The String argument is stored in deeplinkReceiver as given, with no check for null or empty.
   */
  public static void injectReceiverKey(FireTvCapabilityRequestReceiver instance,
      String receiverKey) {
    instance.deeplinkReceiver = receiverKey;
  }

  public static void injectSessionManager(FireTvCapabilityRequestReceiver instance,
      UserDataStore sessionManager) {
    instance.userDataStore = sessionManager;
  }
}
