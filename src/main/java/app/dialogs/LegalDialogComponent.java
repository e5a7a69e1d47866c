/*
 * BaseLegalDialogFragment.inject() casts its generated component to this type and passes itself
 * in.
 */
package app.dialogs;

import tv.accedo.one.app.dialogs.OneLegalDialogFragment;

public interface LegalDialogComponent {
    public void inject(OneLegalDialogFragment fragment);
}
