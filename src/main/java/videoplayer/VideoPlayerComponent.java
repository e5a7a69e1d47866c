/*
 * Declares the one injection method a generated component provides to fill the player fragment's
 * fields.
 */
package videoplayer;

import tv.accedo.one.app.playback.VideoPlayerFragment;

/**
 * Injection target for the player fragment; FragmentActivityDependent casts the generated
 * component to this.
 */
public interface VideoPlayerComponent {
  void inject(VideoPlayerFragment videoPlayerFragment);
}
