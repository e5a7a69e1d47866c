/*
 * TveDelegatedLoginFragmentBase.inject() calls this single method, once per fragment, to fill its
 * fields.
 */
package secondscreen;

import tv.accedo.one.app.authentication.pages.login.tve.delegated.TveDelegatedLoginFragment;

/**
 * Injector the fragment component implements; the Hilt base of TveDelegatedLoginFragment casts the component to it.
 */
public interface SecondScreenLoginComponent {
    void inject(TveDelegatedLoginFragment tveDelegatedLoginFragment);
}
