/*
 * Declares the one injection method a generated component provides to fill the favourites and
 * watch-history fragment.
 */
package user;

import tv.accedo.one.app.user.UserAssetsFragment;

/**
 * Injection target of the favourites / watch-history screen; ui.BaseFragment casts the generated
 * component to this.
 */
public interface UserAssetsFragmentInjector {
    void inject(UserAssetsFragment userAssetsFragment);
}
