package moreitems;

import tv.accedo.one.app.more.MoreItemsFragment;

/**
 * Injector the fragment component implements; the Hilt base of MoreItemsFragment casts the component to it.
 */
public interface MoreItemsComponent {
    void inject(MoreItemsFragment moreItemsFragment);
}
