package app.epg;

import tv.accedo.one.app.epg.EpgDetailsFragment;

/**
 * Provides member-injection functionality for {@link EpgDetailsFragment}.
 */
public interface EpgDetailsFragmentInjector {
    /**
     * Injection point for {@link EpgDetailsFragment}.
     *
     * @param epgDetailsFragment the EpgDetailsFragment
     */
    void inject(EpgDetailsFragment epgDetailsFragment);
}
