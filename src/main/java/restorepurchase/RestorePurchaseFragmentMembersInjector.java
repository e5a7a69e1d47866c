/*
 * Sets a ConfigRepository on the restore-purchase fragment. Despite the parameter name, the value
 * is written to the fragment's helper field.
 */
package restorepurchase;

import app.repository.ConfigRepository;
import tv.accedo.one.app.iap.restore.RestorePurchaseFragment;

public final class RestorePurchaseFragmentMembersInjector {

  public static void injectViewModelFactory(RestorePurchaseFragment instance,
                                            ConfigRepository viewModelFactory) {
    instance.helper = viewModelFactory;
  }
}
