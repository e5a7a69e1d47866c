/*
 * The generated component implements this so that InjectingDownloadsFragment can fill a
 * DownloadsFragment's fields with one call.
 */
package downloads;

import tv.accedo.one.app.downloads.DownloadsFragment;

/**
 * Provides member-injection functionality for {@link DownloadsFragment}.
 */
public interface DownloadsFragmentInjector {
    void inject(DownloadsFragment downloadsFragment);
}
