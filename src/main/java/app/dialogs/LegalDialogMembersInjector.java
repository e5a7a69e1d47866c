/*
 * Static helpers that each write one dependency into a separate OneLegalDialogFragment field, so
 * the two calls can run in either order.
 */
package app.dialogs;

import app.repository.ConfigRepository;
import app.userdata.PreferencesDataStore;


import tv.accedo.one.app.dialogs.OneLegalDialogFragment;

public final class LegalDialogMembersInjector {
    /**
     * Stores the argument as given, null included.
     */
    public static void injectFragmentField(OneLegalDialogFragment instance, ConfigRepository fragmentField) {
        instance.configRepository = fragmentField;
    }

    /**
     * Sets preferencesDataStore the same way.
     */
    public static void injectSecondField(OneLegalDialogFragment instance, PreferencesDataStore secondField) {
        instance.preferencesDataStore = secondField;
    }
}
