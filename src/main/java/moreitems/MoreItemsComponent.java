/*
 * The two inject overloads are picked by the argument's static type, so each More fragment gets
 * its own fields filled.
 */
package moreitems;

import tv.accedo.one.app.more.MoreFragment;
import tv.accedo.one.app.more.MoreItemsFragment;

/**
 * Injection targets of the More screens; their bases cast the generated component to this.
 */
public interface MoreItemsComponent {
    void inject(MoreFragment moreFragment);

    void inject(MoreItemsFragment moreItemsFragment);
}
