/*
 * Declares the inject call that BaseComponentFragmentV.inject() makes on its generated component.
 */
package app.dialogs;

public interface ComponentV {
    public void inject(StillWatchingDialogFragment fragment);
}
