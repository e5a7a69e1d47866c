/*
 * Its inject(MoreFragment) matches MoreItemsComponent's, so a class implementing both needs one
 * method.
 */
package settings;

import tv.accedo.one.app.more.MoreFragment;

/**
 * Injector the fragment component implements; the Hilt base of MoreFragment casts the component to it.
 */
public interface SettingsComponent {
    void inject(MoreFragment moreFragment);
}
