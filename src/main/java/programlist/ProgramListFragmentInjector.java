/*
 * Its single inject method is the component's entry point for filling the program list fragment's
 * fields.
 */
package programlist;

import tv.accedo.one.app.programlist.ProgramListFragment;

/**
 * Injection target of the phone program list; lk.BaseFragment casts the generated component to
 * this.
 */
public interface ProgramListFragmentInjector {
    void inject(ProgramListFragment programListFragment);
}
