/*
 * Single injection entry point through which AuthWelcomeFragment receives its dependencies from
 * the component.
 */
package app.auth;

import tv.accedo.one.app.authentication.pages.AuthWelcomeFragment;

/**
 * Injector the fragment component implements; the Hilt base of AuthWelcomeFragment casts the component to it.
 */
public interface AuthFlowComponent {
    void inject(AuthWelcomeFragment welcomeFragment);
}
