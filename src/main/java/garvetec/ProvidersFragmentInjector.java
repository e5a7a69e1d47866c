/*
 * Injection entry point that the providers fragment base reaches by casting its generated
 * component.
 */
package garvetec;

import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginProvidersFragment;

public interface ProvidersFragmentInjector {
  void inject(TveIntegratedLoginProvidersFragment providersFragment);
}
