/*
 * BaseHiltFragment.inject() casts its generated component to this type and passes itself in.
 */
package app.dialogs;

import tv.accedo.one.app.dialogs.OneDialogFragment;

public interface HiltFragmentComponent {
    public void inject(OneDialogFragment fragment);
}
