/*
 * Assigns the given ConfigRepository directly to the tabs fragment's configRepository field; a
 * null argument is stored unchanged.
 */
package garvetec;


import app.repository.ConfigRepository;

import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginTabsFragment;

public final class TabsFragmentMembersInjector {
  public static void injectFactory(TveIntegratedLoginTabsFragment instance,
      ConfigRepository factory) {
    instance.configRepository = factory;
  }
}
