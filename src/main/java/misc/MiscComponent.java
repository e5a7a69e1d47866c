/*
 * One interface serves two targets through overloads, so the static type of the argument picks
 * which fragment's fields the component fills.
 */
package misc;

import tv.accedo.one.app.personalisation.PersonalisationDialogFragment;
import tv.accedo.one.app.programlist.ProgramListFragment;

/**
 * Injector the fragment component implements; the Hilt bases of PersonalisationDialogFragment, ProgramListFragment cast the component to it.
 */
public interface MiscComponent {
    void inject(PersonalisationDialogFragment personalisationDialogFragment);
    void inject(ProgramListFragment programListFragment);
}
