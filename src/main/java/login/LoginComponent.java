/*
 * The generated component implements this single method to fill a LoginFragment's injected fields.
 */
package login;

import tv.accedo.one.app.authentication.pages.login.LoginFragment;

/**
 * Injection target for the login screen; BaseLoginFragment casts the generated component to this.
 */
public interface LoginComponent {
  void inject(LoginFragment loginFragment);
}
