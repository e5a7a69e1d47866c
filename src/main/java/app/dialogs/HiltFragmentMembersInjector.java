package app.dialogs;

import app.repository.ConfigRepository;

import inject.MembersInjector;

public final class HiltFragmentMembersInjector implements MembersInjector<ActionDialogFragment> {
    /**
     * Assigns the field directly, so the field must not be private and a null is stored as is.
     */
    public static void injectFragmentField(ActionDialogFragment instance, ConfigRepository fragmentField) {
        instance.configRepository = fragmentField;
    }
}
