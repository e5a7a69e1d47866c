/*
 * Declares the inject call that BaseComponentFragmentR.inject() makes on its generated component.
 */
package app.dialogs;

public interface ComponentR {
    public void inject(QrCodeDialogFragment fragment);
}
