/*
 * The generated component implements this single method so that one call fills a
 * ForgotPasswordFragment's injected fields.
 */
package forgotpassword;

import tv.accedo.one.app.authentication.pages.forgotpassword.ForgotPasswordFragment;

/**
 * Injection target for the forgot-password screen; BaseForgotPasswordFragment casts the generated
 * component to this.
 */
public interface ForgotPasswordComponent {
  void inject(ForgotPasswordFragment forgotPasswordFragment);
}
