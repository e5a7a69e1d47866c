/*
 * One injection method that fills the authentication activity's injected fields from the component
 * that implements it.
 */
package app.auth.args;

import tv.accedo.one.app.authentication.AuthenticationActivity;

/**
 * Injection target for the authentication activity; AuthBaseActivity casts the generated component
 * to this.
 */
public interface AuthArgsComponent {
  void inject(AuthenticationActivity authenticationActivity);
}
