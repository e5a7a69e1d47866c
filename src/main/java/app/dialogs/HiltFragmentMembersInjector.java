/*
 * Static helper that assigns a ConfigRepository to a OneDialogFragment's configRepository field,
 * storing the argument as given, null included.
 */
package app.dialogs;

import app.repository.ConfigRepository;

import tv.accedo.one.app.dialogs.OneDialogFragment;

public final class HiltFragmentMembersInjector {
    public static void injectFragmentField(OneDialogFragment instance, ConfigRepository fragmentField) {
        instance.configRepository = fragmentField;
    }
}
