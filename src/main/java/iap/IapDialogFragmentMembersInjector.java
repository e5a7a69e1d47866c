/*
 * Writes the given ConfigRepository straight into the dialog's field, replacing any earlier value;
 * the private constructor keeps the class static-only.
 */
package iap;

import app.iap.IapDialogFragment;
import app.repository.ConfigRepository;

/**
 * Static field injector for {@link IapDialogFragment}.
 */
public final class IapDialogFragmentMembersInjector {
  private IapDialogFragmentMembersInjector() {
  }

  public static void injectConfigRepository(IapDialogFragment instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }
}
