/*
 * Its single inject method is where the component writes the downloads fragment's dependencies
 * into its fields.
 */
package player;

import tv.accedo.one.app.downloads.DownloadsFragment;

/**
 * Injector the fragment component implements; the Hilt base of DownloadsFragment casts the component to it.
 */
public interface PlaybackComponent {
    void inject(DownloadsFragment downloadsFragment);
}
