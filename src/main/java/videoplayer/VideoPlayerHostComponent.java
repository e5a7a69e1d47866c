package videoplayer;

import tv.accedo.one.app.playback.VideoPlayerActivity;

/**
 * Injector the activity component implements; the Hilt base of VideoPlayerActivity casts the activity component to it.
 */
public interface VideoPlayerHostComponent {
    void inject(VideoPlayerActivity videoPlayerActivity);
}
