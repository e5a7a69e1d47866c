/*
 * The component writes the user assets fragment's dependencies through this single inject method.
 */
package profile;

import tv.accedo.one.app.user.UserAssetsFragment;

/**
 * Injector the fragment component implements; the Hilt base of UserAssetsFragment casts the component to it.
 */
public interface ProfileComponent {
    void inject(UserAssetsFragment userAssetsFragment);
}
