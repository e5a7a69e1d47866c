/*
 * Injection entry point that the web view fragment base reaches by casting its generated
 * component.
 */
package garvetec;

import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginWebViewFragment;

public interface WebViewFragmentInjector {
  void inject(TveIntegratedLoginWebViewFragment webViewFragment);
}
