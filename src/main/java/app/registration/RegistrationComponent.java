/*
 * Declares the one injection point for the registration screen; the component cast to this fills
 * that fragment's injected members.
 */
package app.registration;

import tv.accedo.one.app.authentication.pages.register.RegistrationFragment;

/**
 * Injection target for the registration screen; BaseRegistrationFragment casts the generated
 * component to this.
 */
public interface RegistrationComponent {
  void inject(RegistrationFragment registrationFragment);
}
