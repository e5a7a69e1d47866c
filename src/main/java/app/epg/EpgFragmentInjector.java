package app.epg;

import tv.accedo.one.app.epg.EpgFragment;

/**
 * Provides member-injection functionality for {@link EpgFragment}.
 */
public interface EpgFragmentInjector {
    /**
     * Injection point for {@link EpgFragment}.
     *
     * @param epgFragment the EpgFragment
     */
    void inject(EpgFragment epgFragment);
}
