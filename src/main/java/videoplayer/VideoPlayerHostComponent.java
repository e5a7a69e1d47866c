/*
 * Declares the one injection method a generated component provides to fill the player activity's
 * fields.
 */
package videoplayer;

import tv.accedo.one.app.playback.VideoPlayerActivity;

/**
 * Injection target for the player activity; its base casts the generated component to this.
 */
public interface VideoPlayerHostComponent {
  void inject(VideoPlayerActivity videoPlayerActivity);
}
