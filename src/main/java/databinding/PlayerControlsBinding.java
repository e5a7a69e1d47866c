/*
 * Finds the player-controls views under a FrameLayout and keeps them as typed fields. bind walks
 * the ids in a fixed order inside a labeled block. When a required view is absent, it breaks out
 * with id still holding that view's id, and the code after the block turns it into an exception
 * naming the resource. Optional views are looked up without a check, so their fields may be null.
 * inflate puts the layout into the given parent and binds that parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.farmjournalradio.my.farm.radio.R;

import tv.accedo.one.playercontrols.one.OneSeekBar;

/**
 * View holder for player_controls (merged into OnePlayerControls); the back, restart and go-live
 * buttons and the top bar are optional.
 */
public final class PlayerControlsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Required, and searched first, so binding a view that has none of these children fails on
   * controls_container.
   */
  @NonNull
  public final ConstraintLayout controlsContainer;

  /**
   * Not checked in bind, so it is null when the layout has no top_controls; guard every use.
   */
  @Nullable
  public final LinearLayout topControls;

  /**
   * Optional like topControls and may be null.
   */
  @Nullable
  public final ImageButton backButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final LinearLayout nonAdControls;

  /**
   * Optional; null when the layout has no restart_button.
   */
  @Nullable
  public final ImageButton restartButton;

  @NonNull
  public final ImageButton rewindButton;

  @NonNull
  public final ImageButton playPauseButton;

  @NonNull
  public final ImageButton fastForwardButton;

  @NonNull
  public final ImageButton nextButton;

  @NonNull
  public final ImageButton libraryButton;

  @NonNull
  public final ImageButton audioSubtitlesButton;

  @NonNull
  public final ImageButton scaleButton;

  /**
   * Optional; null when the layout has no go_live_button.
   */
  @Nullable
  public final ImageButton goLiveButton;

  @NonNull
  public final FrameLayout seekBarContainer;

  @NonNull
  public final OneSeekBar seekBar;

  @NonNull
  public final TextView seekPositionLabel;

  @NonNull
  public final TextView positionText;

  @NonNull
  public final TextView remainingText;

  @NonNull
  public final LinearLayout liveContainer;

  @NonNull
  public final ImageView liveIndicator;

  @NonNull
  public final TextView liveText;

  /**
   * Looked up last, so a missing spinner fails only after every other view was found.
   */
  @NonNull
  public final ProgressBar loadingSpinner;

  /**
   * Private, so instances come only from bind, which has already checked every required argument;
   * the optional ones may arrive null.
   */
  private PlayerControlsBinding(@NonNull FrameLayout rootView, ConstraintLayout controlsContainer, LinearLayout topControls, ImageButton backButton, TextView titleText, TextView subtitleText, LinearLayout nonAdControls, ImageButton restartButton, ImageButton rewindButton, ImageButton playPauseButton, ImageButton fastForwardButton, ImageButton nextButton, ImageButton libraryButton, ImageButton audioSubtitlesButton, ImageButton scaleButton, ImageButton goLiveButton, FrameLayout seekBarContainer, OneSeekBar seekBar, TextView seekPositionLabel, TextView positionText, TextView remainingText, LinearLayout liveContainer, ImageView liveIndicator, TextView liveText, ProgressBar loadingSpinner) {
    this.rootView = rootView;
    this.controlsContainer = controlsContainer;
    this.topControls = topControls;
    this.backButton = backButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.nonAdControls = nonAdControls;
    this.restartButton = restartButton;
    this.rewindButton = rewindButton;
    this.playPauseButton = playPauseButton;
    this.fastForwardButton = fastForwardButton;
    this.nextButton = nextButton;
    this.libraryButton = libraryButton;
    this.audioSubtitlesButton = audioSubtitlesButton;
    this.scaleButton = scaleButton;
    this.goLiveButton = goLiveButton;
    this.seekBarContainer = seekBarContainer;
    this.seekBar = seekBar;
    this.seekPositionLabel = seekPositionLabel;
    this.positionText = positionText;
    this.remainingText = remainingText;
    this.liveContainer = liveContainer;
    this.liveIndicator = liveIndicator;
    this.liveText = liveText;
    this.loadingSpinner = loadingSpinner;
  }

  /**
   * The FrameLayout passed to bind; for inflate this is the parent itself, not a newly inflated
   * view.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /** The controls view itself is the parent the layout is inflated into. */
  @NonNull
  public static PlayerControlsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull FrameLayout parent, boolean attachToParent) {
    // The views are looked up under parent itself, not under the view inflate returns, so they
    // must end up as parent's descendants.
    inflater.inflate(R.layout.player_controls, parent, attachToParent);
    // bind throws if parent still lacks any required view after inflation.
    return bind(parent);
  }

  @NonNull
  public static PlayerControlsBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; after a break it names the first required view that was not
    // found.
    int id;
    // Each lookup searches rootView's descendants by id. The block either returns a full binding
    // or breaks on the first missing required view, so later views are never looked up.
    missingId: {
      id = R.id.controls_container;
      ConstraintLayout controlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (controlsContainer == null) {
        break missingId;
      }
      // No null check here or for back_button: both bind as null when absent, matching their
      // @Nullable fields.
      id = R.id.top_controls;
      LinearLayout topControls = ViewBindings.findChildViewById(rootView, id);
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }
      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }
      id = R.id.non_ad_controls;
      LinearLayout nonAdControls = ViewBindings.findChildViewById(rootView, id);
      if (nonAdControls == null) {
        break missingId;
      }
      // restart_button is optional too and is not checked.
      id = R.id.restart_button;
      ImageButton restartButton = ViewBindings.findChildViewById(rootView, id);
      id = R.id.rewind_button;
      ImageButton rewindButton = ViewBindings.findChildViewById(rootView, id);
      if (rewindButton == null) {
        break missingId;
      }
      id = R.id.play_pause_button;
      ImageButton playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }
      id = R.id.fast_forward_button;
      ImageButton fastForwardButton = ViewBindings.findChildViewById(rootView, id);
      if (fastForwardButton == null) {
        break missingId;
      }
      id = R.id.next_button;
      ImageButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }
      id = R.id.library_button;
      ImageButton libraryButton = ViewBindings.findChildViewById(rootView, id);
      if (libraryButton == null) {
        break missingId;
      }
      id = R.id.audio_subtitles_button;
      ImageButton audioSubtitlesButton = ViewBindings.findChildViewById(rootView, id);
      if (audioSubtitlesButton == null) {
        break missingId;
      }
      id = R.id.scale_button;
      ImageButton scaleButton = ViewBindings.findChildViewById(rootView, id);
      if (scaleButton == null) {
        break missingId;
      }
      // go_live_button is the last optional view; everything after it is required.
      id = R.id.go_live_button;
      ImageButton goLiveButton = ViewBindings.findChildViewById(rootView, id);
      id = R.id.seek_bar_container;
      FrameLayout seekBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (seekBarContainer == null) {
        break missingId;
      }
      // A view with this id that is not a OneSeekBar fails with a ClassCastException at this
      // assignment.
      id = R.id.seek_bar;
      OneSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }
      id = R.id.seek_position_label;
      TextView seekPositionLabel = ViewBindings.findChildViewById(rootView, id);
      if (seekPositionLabel == null) {
        break missingId;
      }
      id = R.id.position_text;
      TextView positionText = ViewBindings.findChildViewById(rootView, id);
      if (positionText == null) {
        break missingId;
      }
      id = R.id.remaining_text;
      TextView remainingText = ViewBindings.findChildViewById(rootView, id);
      if (remainingText == null) {
        break missingId;
      }
      id = R.id.live_container;
      LinearLayout liveContainer = ViewBindings.findChildViewById(rootView, id);
      if (liveContainer == null) {
        break missingId;
      }
      id = R.id.live_indicator;
      ImageView liveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (liveIndicator == null) {
        break missingId;
      }
      id = R.id.live_text;
      TextView liveText = ViewBindings.findChildViewById(rootView, id);
      if (liveText == null) {
        break missingId;
      }
      id = R.id.loading_spinner;
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }
      // Reached only when every required view was found; the cast fails for a root that is not a
      // FrameLayout.
      return new PlayerControlsBinding((FrameLayout) rootView, controlsContainer, topControls, backButton, titleText, subtitleText, nonAdControls, restartButton, rewindButton, playPauseButton, fastForwardButton, nextButton, libraryButton, audioSubtitlesButton, scaleButton, goLiveButton, seekBarContainer, seekBar, seekPositionLabel, positionText, remainingText, liveContainer, liveIndicator, liveText, loadingSpinner);
    }
    // Example: if seek_bar is absent, id still equals R.id.seek_bar, so the message ends with that
    // view's full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a missing required view as a NullPointerException at bind time, not later at
    // first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
