/*
 * Lets the fragment component fill AuthBaseFragment's injected fields through one method.
 */
package app.auth;

import app.auth.AuthBaseFragment;

/**
 * Injector the fragment component implements; the Hilt base of AuthBaseFragment casts the component to it.
 */
public interface AuthComponent {
    void inject(AuthBaseFragment authBaseFragment);
}
