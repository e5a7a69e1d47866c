/*
 * The component writes the video player fragment's dependencies through this one inject method.
 */
package player;

import tv.accedo.one.app.playback.VideoPlayerFragment;

/**
 * Injector the fragment component implements; the Hilt base of VideoPlayerFragment casts the component to it.
 */
public interface PlayerComponent {
    void inject(VideoPlayerFragment videoPlayerFragment);
}
