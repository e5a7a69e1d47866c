/*
 * Declares one inject overload per diagnostic fragment. The overload is chosen by the argument's
 * static type, so that type must be the exact fragment class for the matching overload to be
 * picked.
 */
package diagnostic;

import tv.accedo.one.app.diagnostic.DiagnosticDialogFragment;
import tv.accedo.one.app.diagnostic.PlatformDetailsFragment;
import tv.accedo.one.app.diagnostic.UiTestFragment;

/**
 * Injector the fragment component implements; the Hilt bases of DiagnosticDialogFragment, PlatformDetailsFragment, UiTestFragment cast the component to it.
 */
public interface DiagnosticComponent {
    void inject(DiagnosticDialogFragment diagnosticDialogFragment);
    void inject(PlatformDetailsFragment platformDetailsFragment);
    void inject(UiTestFragment uiTestFragment);
}
