package app.dialogs;

/**
 * The generated component is cast to this type in BaseHiltFragment.inject, so it must implement
 * it.
 */
public interface HiltFragmentComponent {
    public void injectHiltFragment(ActionDialogFragment fragment);
}
