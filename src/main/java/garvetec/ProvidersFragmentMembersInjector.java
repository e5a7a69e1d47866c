/*
 * Stores the given ConfigRepository straight into the fragment's configRepository field, with no
 * null check, so a null is stored as is.
 */
package garvetec;


import app.repository.ConfigRepository;

import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginProvidersFragment;

public final class ProvidersFragmentMembersInjector {
  public static void injectFactory(TveIntegratedLoginProvidersFragment instance,
      ConfigRepository factory) {
    instance.configRepository = factory;
  }
}
