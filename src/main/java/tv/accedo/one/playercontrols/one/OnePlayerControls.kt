/*
 * Implements an on-screen playback controller that overlays a video player and its ad plugins.
 * Buttons, the seek bar, keys, touch, trackball and voice commands are turned into play, pause and
 * seek calls, and each control's visibility follows player, live, timeshift, trick-play and ad
 * state. A main-looper handler runs two timed loops: an auto-hide message and a once-per-second
 * progress refresh. A throttled runnable merges repeated seek requests into one seekTo. Callers
 * attach a player with setVideoPlayer before setVideoAds, because the pinch detector is built only
 * when a player is already set.
 */
package tv.accedo.one.playercontrols.one

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.format.DateUtils
import android.util.AttributeSet
import android.util.StateSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.MediaController.MediaPlayerControl
import android.widget.SeekBar

import androidx.activity.OnBackPressedDispatcher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.findFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner

import app.extensions.PipUtils.isViewInPip
import app.extensions.ProgressBarUtils.applyLoadingSpinnerTint
import app.extensions.ViewUtils
import app.extensions.getAdjustedTimestamp
import app.extensions.getColor
import app.extensions.getColorWithOpacity
import app.extensions.isAnyAdsBeingPlayed
import app.extensions.isAnyOverlayShowing
import app.extensions.isSeekKey

import parser.PageResponseParser
import app.plugins.VideoPlayerControls as Player
import app.plugins.VoiceCommandPlugin
import com.farmjournalradio.my.farm.radio.R
import voice.VoiceCommandManager
import app.debug.DebugFlags
import logging.Logger
import databinding.PlayerControlsBinding
import app.extensions.JsonConverter.decodeWithFallback

import kotlin.math.max
import kotlin.math.min

import kotlinx.serialization.json.JsonElement

import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/**
 * Acts as the Player controls view and as several listeners: the controls container's touch
 * listener, its own seek bar's change listener, and an ad listener registered on each VideoAds
 * passed to setVideoAds.
 */
class OnePlayerControls @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  defStylesRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStylesRes), Player,
  View.OnTouchListener, SeekBar.OnSeekBarChangeListener, VideoAds.AdListener {
  /**
   * A set, so adding the same listener twice has no effect; each one is told only when isShowing
   * actually flips.
   */
  private val listeners = mutableSetOf<Player.PlayerListener>()
  /**
   * While this is null, most methods return early and updateViews does nothing.
   */
  private var player: VideoPlayer? = null
  private var contentItem: ContentItem? = null
  private var videoAds: List<VideoAds>? = null
  /**
   * Fade timeout, seek steps and throttle are all in milliseconds; the init block replaces them
   * with XML attribute values when attrs are given.
   */
  private var fadeTimeout = DEFAULT_FADE_TIMEOUT
  private var seekForward = DEFAULT_SEEK_FORWARD
  private var seekBackward = DEFAULT_SEEK_BACKWARD
  private var seekThrottle = DEFAULT_SEEK_THROTTLE
  /**
   * Replaced by setControlsProperties, which also hands the same object to trackManager.
   */
  private var properties: OnePlayerControlsProperties = OnePlayerControlsProperties()
  /**
   * True between onStartTrackingTouch and onStopTrackingTouch; while set, the progress tick
   * neither redraws the bar nor reschedules itself.
   */
  private var isDragging = false
  /**
   * Tracks whether the controller is on screen; show and hide run their listener and focus side
   * effects only when this changes.
   */
  private var isShowing = false
  /**
   * Set by setTrickPlayEnabled; when false, getCanSeek is false for live and non-live content
   * alike.
   */
  private var isTrickPlayAllowed: Boolean = true
  /**
   * Built only in setVideoAds on non-TV devices once a player exists; onTouchEvent feeds it every
   * event.
   */
  private var scaleGestureDetector: ScaleGestureDetector? = null
  /**
   * Offset in milliseconds from seek requests not yet applied, added to the displayed position;
   * two default rewind presses within the throttle window make it -20000.
   */
  private var pendingSeek = 0
  // Player position when the latest pending seek was requested. If it is null, it means no pending seek action.
  private var pendingSeekPlayerPosition: Int? = null
  /**
   * The live indicator is tinted with videoPlayerLiveIndicator when at the live edge and with the
   * foreground color otherwise.
   */
  private var videoPlayerOverlayForeground = getColor(R.color.videoPlayerOverlayForeground)
  private var videoPlayerLiveIndicator = getColor(R.color.videoPlayerLiveIndicator)
  /**
   * Handed to every TrackSelectorDialogFragment as it attaches, and kept in sync with the player
   * and properties.
   */
  private val trackManager = TrackManager(context)
  private val binding =
    PlayerControlsBinding.inflate(ViewUtils.getLayoutInflater(context), this, true)
  /**
   * Applies the accumulated offset to the position captured at the last request, clamped to
   * 0..duration. For example, captured 50000 and pending -20000 seeks to 30000, while captured
   * 30000, pending +20000 and duration 40000 seeks to 40000. The state is then cleared so the bar
   * shows the real position again.
   */
  private val seekRunnable = Runnable {
    val player = this.player ?: return@Runnable
    // Falls back to the live position only when no request captured one.
    val currentPosition = this.pendingSeekPlayerPosition ?: player.currentPosition
    player.seekTo(max(0, min(currentPosition + pendingSeek, player.duration)))
    pendingSeek = 0
    pendingSeekPlayerPosition = null
    updateProgress()
  }

  /**
   * Drives the loading spinner and auto-shows the controls from player state callbacks.
   */
  private val listener = object : VideoPlayer.VideoPlayerListener {
    // Holds whether the previous callback reported state 2, so a following state 3 or 6 does not
    // pop the controls up.
    private var isBuffering: Boolean = false

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
      val isLoadingState = playbackState == 2 || playbackState == 5
      binding.loadingSpinner.visibility = if (isLoadingState) VISIBLE else GONE

      // Shows the controls on state 3 or 6 unless the previous state was 2 or an ad overlay is up.
      if (!isBuffering && (playbackState == 3 || playbackState == 6) &&
        !isOverlayShowing()
      ) {
        show()
      }

      // Updated after the check above so the check always sees the previous callback's state.
      isBuffering = playbackState == 2
      updateViews(playWhenReady)
    }
  }

  /**
   * Runs on the main looper, so hide and progress updates touch views on the UI thread whichever
   * thread posted them.
   */
  private val controlsHandler: Handler = @SuppressLint("HandlerLeak")
  object : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
      when (msg.what) {
        MESSAGE_FADE_OUT -> {
          hide()
        }

        // Progress tick: the bar is not redrawn while dragging or while a throttled seek is
        // pending, so it does not snap back to the real position.
        MESSAGE_SHOW_PROGRESS -> {
          val player = this@OnePlayerControls.player ?: return
          if (!isDragging && pendingSeek == 0) {
            updateProgress()
          }
          // Reschedules only while shown, not dragging and playing, so pausing, dragging or hiding
          // ends the loop until show restarts it.
          if (!isDragging && isShowing && player.isPlaying) {
            val duration = if (isDragging) 0 else this@OnePlayerControls.player!!.currentPosition
            // Aligns the next tick to the next whole second of playback: at position 12345 the
            // delay is 1000 - 345 = 655 ms.
            sendMessageDelayed(obtainMessage(MESSAGE_SHOW_PROGRESS), (1000 - duration % 1000).toLong())
          }
        }
      }
    }
  }

  init {
    // Runtime wiring is skipped in the layout editor preview, which only needs the inflated views.
    @Suppress("LeakingThis")
    if (!isInEditMode) {
      // Focusable so key events reach dispatchKeyEvent; children get focus first, so D-pad moves
      // between buttons.
      isFocusable = true
      descendantFocusability = FOCUS_AFTER_DESCENDANTS

      // XML attributes override the defaults; integer values are read in milliseconds and widened
      // to Long where needed, and the typed array is recycled afterwards.
      attrs?.let {
        val a = context.obtainStyledAttributes(
          attrs,
          R.styleable.OnePlayerControls,
          defStyleAttr,
          defStylesRes
        )

        seekForward = a.getInteger(
          R.styleable.OnePlayerControls_seekForward,
          DEFAULT_SEEK_FORWARD
        )

        seekBackward = a.getInteger(
          R.styleable.OnePlayerControls_seekBackward,
          DEFAULT_SEEK_BACKWARD
        )

        seekThrottle = a.getInteger(
          R.styleable.OnePlayerControls_seekThrottle,
          DEFAULT_SEEK_THROTTLE.toInt()
        ).toLong()
        fadeTimeout = a.getInteger(
          R.styleable.OnePlayerControls_fadeTimeout,
          DEFAULT_FADE_TIMEOUT.toInt()
        ).toLong()

        a.recycle()
      }

      (ViewUtils.findActivity(context) as? FragmentActivity)?.supportFragmentManager?.addFragmentOnAttachListener { _, fragment ->
        when (fragment) {
          is TrackSelectorDialogFragment -> fragment.trackManager = trackManager
        }
      }

      // Controls start hidden; only show makes the container visible, through updateViews.
      binding.controlsContainer.visibility = GONE
      // Touches on the container go to onTouch, which pins or hides the controller.
      binding.controlsContainer.setOnTouchListener(this)

      // Play/pause takes the initial focus; a click toggles playback and restarts the fade timer
      // through show.
      binding.playPauseButton.apply {
        requestFocus()
        setOnClickListener {
          doPauseResume()
          show()
        }
      }

      // Rewind and fast-forward start hidden; updateViews reveals them when seeking is allowed in
      // their direction.
      val rewindButton = binding.rewindButton
      rewindButton.contentDescription =
        DefaultBindingElement.translate("tts.videoPlayer.rew")
      with(rewindButton) {
        visibility = GONE
        setOnClickListener {
          seekBy(-seekBackward)
          show()
        }
      }

      val fastForwardButton = binding.fastForwardButton
      fastForwardButton.contentDescription =
        DefaultBindingElement.translate("tts.videoPlayer.ffw")
      fastForwardButton.apply {
        visibility = GONE
        setOnClickListener {
          seekBy(seekForward)
          show()
        }
      }

      // Cancels any queued throttled seek before jumping to 0, so a late runnable cannot move
      // playback away from the start.
      binding.restartButton?.contentDescription =
        DefaultBindingElement.translate("tts.videoPlayer.restart")
      binding.restartButton?.setOnClickListener {
        controlsHandler.removeCallbacks(seekRunnable)
        pendingSeek = 0
        pendingSeekPlayerPosition = null
        this@OnePlayerControls.player?.let {
          it.seekTo(0)
        }
        show()
      }
    }

    // The LIVE label is tappable only on non-TV devices, where it jumps to the live edge.
    binding.liveText.apply {
      text = DefaultBindingElement.translate("player.live", "LIVE")
      if (!ViewUtils.isTvDevice(context)) {
        setOnClickListener { seekToLive() }
      }
    }

    binding.goLiveButton?.setOnClickListener {
      seekToLive()
    }

    // The bar runs 0..1000, per mille of duration. A key step of 5 moves 0.5 %, which is 18 s on a
    // one-hour stream. A focus change refreshes the progress.
    binding.seekBar.apply {
      setOnSeekBarChangeListener(this@OnePlayerControls)
      setOnFocusChangeListener { _, _ ->
        updateProgress()
      }
      max = 1000
      keyProgressIncrement = 5
    }

    // On IntValueHolder players each click cycles the value 0 → 1 → 2 → 0; any other value is left
    // unchanged.
    binding.scaleButton.apply {
      visibility = GONE
      setOnClickListener {
        val player = player ?: return@setOnClickListener
        if (player is VideoPlayer.IntValueHolder) {
          when (player.getValue()) {
            0 -> player.setValue(1)
            1 -> player.setValue(2)
            2 -> player.setValue(0)
          }
        }
      }
    }

    // Opens the track selector only with a FragmentActivity and a player; trackManager is injected
    // by the attach listener registered above, and the controls hide behind the dialog.
    binding.audioSubtitlesButton.apply {
      contentDescription =
        DefaultBindingElement.translate("tts.videoPlayer.audioAndSubtitles")
      setOnClickListener {
        val activity = ViewUtils.findActivity(context) as? FragmentActivity ?: return@setOnClickListener
        player ?: return@setOnClickListener
        val audioSubtitlesFragment = TrackSelectorDialogFragment()
        audioSubtitlesFragment.show(activity.supportFragmentManager, null)
        hide()
      }
    }

    // Back goes through the hosting fragment's activity dispatcher; outside a fragment the click
    // does nothing.
    binding.backButton?.setOnClickListener {
      contentDescription =
        DefaultBindingElement.translate("button.goBack")
      val onBackPressedDispatcher = getBackPressedDispatcher()
      onBackPressedDispatcher?.onBackPressed()
    }

    // Apply the play/pause button margins for the current configuration
    if (!isInEditMode) {
      // Runs once at construction so the play/pause margins match the starting orientation.
      onConfigurationChanged(context.resources.configuration)
    }

    // Nothing in this class makes the library or next buttons visible again.
    binding.libraryButton.visibility = GONE
    binding.nextButton.visibility = GONE
    // The accent tints the bar, thumb and spinner, and the unplayed track uses the accent at 0.2
    // opacity.
    val accent = ColorStateList.valueOf(getColor(R.color.videoPlayerAccent))
    val accentFaded = ColorStateList.valueOf(getColorWithOpacity(R.color.videoPlayerAccent, 0.2f))
    binding.seekBar.apply {
      progressTintList = accent
      secondaryProgressTintList = accent
      thumbTintList = accent
      progressBackgroundTintList = accentFaded
    }
    binding.loadingSpinner.apply {
      progressTintList = accent
      indeterminateTintList = accent
      applyLoadingSpinnerTint()
    }
    binding.backButton?.setImageDrawable(ViewUtils.getDrawableNormalized(context, "arrow_left"))
    binding.liveIndicator.setImageDrawable(ViewUtils.getDrawableNormalized(context, "circle"))
    binding.playPauseButton.setImageDrawable(ViewUtils.getDrawableNormalized(context, "pause"))
    binding.rewindButton.setImageDrawable(ViewUtils.getDrawableNormalized(context, "arrow_counterclockwise_10"))
    binding.fastForwardButton.setImageDrawable(ViewUtils.getDrawableNormalized(context, "arrow_clockwise_10"))
    binding.audioSubtitlesButton.setImageDrawable(ViewUtils.getDrawableNormalized(context, "speech_bubble"))
    binding.nextButton.setImageDrawable(ViewUtils.getDrawableNormalized(context, "next"))
    binding.restartButton?.setImageDrawable(ViewUtils.getDrawableNormalized(context, "previous"))
    binding.libraryButton.setImageDrawable(ViewUtils.getDrawableNormalized(context, "library_1"))
    binding.scaleButton.setImageDrawable(ViewUtils.getDrawableNormalized(context, "picture_in_picture"))

    // TV buttons each get their own oval background plus a focus-dependent icon tint. Mobile
    // buttons only get a pressed-state icon tint.
    if (ViewUtils.isTvDevice(context)) {
      binding.rewindButton.background = getTvPlayerControlButtonsBackground(context)
      binding.fastForwardButton.background = getTvPlayerControlButtonsBackground(context)
      binding.playPauseButton.background = getTvPlayerControlButtonsBackground(context)
      binding.goLiveButton?.background = getTvPlayerControlButtonsBackground(context)
      binding.audioSubtitlesButton.background = getTvPlayerControlButtonsBackground(context)
      binding.nextButton.background = getTvPlayerControlButtonsBackground(context)
      binding.libraryButton.background = getTvPlayerControlButtonsBackground(context)
      binding.restartButton?.background = getTvPlayerControlButtonsBackground(context)

      val tint = getTvPlayerControlButtonsTint(context)
      binding.playPauseButton.imageTintList = tint
      binding.rewindButton.imageTintList = tint
      binding.fastForwardButton.imageTintList = tint
      binding.goLiveButton?.imageTintList = tint
      binding.audioSubtitlesButton.imageTintList = tint
      binding.nextButton.imageTintList = tint
      binding.libraryButton.imageTintList = tint
      binding.restartButton?.imageTintList = tint
    } else {
      val tint = getMobilePlayerControlButtonsBackground(context)
      binding.rewindButton.imageTintList = tint
      binding.fastForwardButton.imageTintList = tint
      binding.playPauseButton.imageTintList = tint
      binding.restartButton?.imageTintList = tint
      binding.audioSubtitlesButton.imageTintList = tint
      binding.nextButton.imageTintList = tint
      binding.libraryButton.imageTintList = tint
    }
  }

  /**
   * Recomputes the visibility and enabled state of every control from isShowing, live, timeshift,
   * trick-play, ad and track state; playWhenReady picks the play/pause icon and its spoken
   * description.
   */
  private fun updateViews(playWhenReady: Boolean) {
    val player = player ?: return
    binding.controlsContainer.visibility = if (isShowing) VISIBLE else GONE
    binding.topControls?.visibility = if (isShowing) VISIBLE else GONE
    // During ads the non-ad controls stay hidden even while the controller is showing.
    binding.nonAdControls.visibility =
      if (isShowing && !isAdsBeingPlayed()) VISIBLE else GONE
    binding.positionText.visibility = if (isLive()) GONE else VISIBLE
    // The floating seek label appears only for live timeshift content while the bar has focus or a
    // seek is pending.
    binding.seekPositionLabel.visibility =
      if (properties.isTimeshiftAllowed &&
        isLive() &&
        (binding.seekBar.hasFocus() || pendingSeek != 0)
      ) {
        VISIBLE
      } else {
        GONE
      }
    binding.remainingText.visibility = if (isLive()) GONE else VISIBLE
    binding.liveText.visibility = if (isLive()) VISIBLE else GONE
    binding.liveIndicator.visibility = if (isLive()) VISIBLE else GONE
    binding.goLiveButton?.visibility =
      if (properties.isTimeshiftAllowed && isLive() && !isSeekDisabledDuringAds()) VISIBLE else GONE
    binding.liveContainer.visibility = if (isLive()) VISIBLE else GONE
    // Counts track types 3 and 1 as VideoPlayer numbers them: the button shows for at least one
    // type-3 track or at least two type-1 tracks, outside ads.
    val hasMultipleSubtitleTracks = player.getTrackCount(3) >= 1
    val hasMultipleAudioTracks = player.getTrackCount(1) >= 2
    binding.audioSubtitlesButton.visibility = if (!isAdsBeingPlayed() && (hasMultipleSubtitleTracks || hasMultipleAudioTracks)) VISIBLE else GONE
    binding.scaleButton.visibility = if (player is VideoPlayer.IntValueHolder && properties.isScalingAllowed && !isAdsBeingPlayed()) VISIBLE else GONE
    // Rewind and fast-forward also need the player to allow seeking in their direction.
    binding.rewindButton.visibility = if (getUserCanSeek() && player.canSeekBackward()) VISIBLE else GONE
    binding.fastForwardButton.visibility = if (getUserCanSeek() && player.canSeekForward()) VISIBLE else GONE
    // Restart needs non-live content and the restart property.
    binding.restartButton?.visibility = if (getUserCanSeek() && !isLive() && properties.isTvRestartButtonEnabled) VISIBLE else GONE
    // The whole seek bar area is hidden only while seeking is blocked during ads.
    binding.seekBarContainer.visibility = if (!isSeekDisabledDuringAds()) VISIBLE else GONE
    binding.seekBar.apply {
      // A bar with zero duration is not focusable, which makes show send focus to play/pause
      // instead.
      isFocusable = getCanSeek() && player.duration > 0
      isEnabled = getCanSeek()
    }
    binding.playPauseButton.isEnabled = player.canPause()
    with(binding.playPauseButton) {
      contentDescription =
        if (playWhenReady) DefaultBindingElement.translate("tts.videoPlayer.pause")
        else DefaultBindingElement.translate("tts.videoPlayer.resume")
      // The icon shows the action a press would take: pause while playback is wanted, play
      // otherwise.
      val icon = if (playWhenReady) "pause" else "play"
      setImageDrawable(ViewUtils.getDrawableNormalized(context, icon))
    }
    // Title texts are re-evaluated only when the content item changes.
    updateTitleBar()
  }

  override fun addListener(listener: Player.PlayerListener) {
    listeners.add(listener)
  }

  override fun removeListener(listener: Player.PlayerListener) {
    listeners.remove(listener)
  }

  override fun show() {
    show(fadeTimeout)
  }

  /**
   * Show the controller on screen. It will go away
   * automatically after 'timeout' milliseconds of inactivity.
   * @param timeout The timeout in milliseconds. Use 0 to show
   * the controller until hide() is called.
   */
  private fun show(timeout: Long) {
    // Does nothing while the view is in picture-in-picture.
    if (isViewInPip) return

    // Starts the progress loop at once.
    controlsHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS)

    // Every call pushes the auto-hide back by timeout; 0 keeps the controls until hide is called.
    controlsHandler.removeMessages(MESSAGE_FADE_OUT)
    if (timeout != 0L) {
      controlsHandler.sendMessageDelayed(
        controlsHandler.obtainMessage(MESSAGE_FADE_OUT),
        timeout
      )
    }
    // Listener calls, the first refresh and focus placement happen only on the hidden-to-shown
    // change.
    if (!isShowing) {
      isShowing = true
      for (listener in listeners) {
        listener.onControllerVisibilityChanged(true)
      }
      updateProgress()
      val activePlayer = findActivePlayer()
      updateViews(activePlayer?.isPlaying ?: false)
      // Focus lands on play/pause whenever ads are playing or the seek bar cannot take focus, and
      // on the seek bar otherwise so D-pad seeking works at once.
      with(if ((isAdsBeingPlayed() && !isOverlayShowing()) || isAdsBeingPlayed() || !binding.seekBar.isFocusable) binding.playPauseButton else binding.seekBar) {
        requestFocus()
      }
    }
  }

  /**
   * Pending seek is folded into both bar and text. For example, position 30000, pending 10000 and
   * duration 120000 give progress 40000 × 1000 / 120000 = 333. The text uses the value clamped to
   * 0..duration. Buffer percentage 0..100 is scaled by 10 onto the bar's 0..1000 range.
   */
  private fun updateProgress() {
    val currentPosition = player?.currentPosition ?: 0
    val duration = player?.duration ?: 0
    val currentPositionWithPendingSeek = max(0, min(currentPosition + pendingSeek, duration))
    if (duration > 0) {
      val pos = ((currentPosition + pendingSeek) * 1000.0f / duration).toInt()
      // The animated setProgress overload exists only from API 24.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        binding.seekBar.setProgress(pos, true)
      } else {
        binding.seekBar.progress = pos
      }
      // The bar's own duration property receives whole seconds.
      binding.seekBar.duration = duration / 1000
    }
    val percent = player?.bufferPercentage ?: 0
    binding.seekBar.secondaryProgress = percent * 10
    updateProgressText(currentPositionWithPendingSeek.toLong())
  }

  /**
   * For live content it shows how far playback is behind the live edge. Within
   * LIVE_BUFFER_ALLOWANCE this counts as live and shows 00:00; for example, duration 600000 and
   * position 580000 give -00:20. For other content it shows ad-adjusted elapsed and remaining
   * times.
   */
  private fun updateProgressText(currentPositionWithPendingSeek: Long) {
    val duration = player?.duration ?: 0

    if (player?.isLive == true) {
      var delta = duration - currentPositionWithPendingSeek
      if (delta <= LIVE_BUFFER_ALLOWANCE) {
        delta = 0
      }
      if (delta == 0L) {
        binding.positionText.text = "00:00"
        binding.seekPositionLabel.text = "00:00"
      } else {
        val deltaString = "-" + DateUtils.formatElapsedTime(delta / 1000)
        binding.positionText.text = deltaString
        binding.seekPositionLabel.text = deltaString
      }

      val mainLineWidth =
        binding.seekBar.measuredWidth - binding.seekBar.paddingStart - binding.seekBar.paddingEnd
      // Moves the floating label along the bar's drawable width, excluding padding, in proportion
      // to position over duration.
      binding.seekPositionLabel.animate().translationX(currentPositionWithPendingSeek.toFloat() / duration * mainLineWidth)
        .setDuration(80).setInterpolator(DecelerateInterpolator()).start()

      // The bar's live flag and the indicator color both follow the at-edge result.
      binding.seekBar.currentlyLive = delta == 0L
      val indicatorColor = if (delta == 0L) {
        videoPlayerLiveIndicator
      } else {
        videoPlayerOverlayForeground
      }
      binding.liveIndicator.imageTintList = ColorStateList.valueOf(indicatorColor)
    } else {
      // duration and position adjusted for the ad breaks
      val adjustedDuration = videoAds.getAdjustedTimestamp(duration.toLong())
      val adjustedPosition =
        videoAds.getAdjustedTimestamp(currentPositionWithPendingSeek.toLong())
      binding.positionText.text = DateUtils.formatElapsedTime(adjustedPosition / 1000)
      binding.remainingText.text = DateUtils.formatElapsedTime((adjustedDuration - adjustedPosition) / 1000)
    }

    // Each text refresh clears the spinner; player state callbacks show it again for loading
    // states.
    binding.loadingSpinner.visibility = GONE
  }

  /**
   * Caches the last content item so the binding templates run only when the item changes. The
   * title prefers the show title; the subtitle is filled only for episode subtypes.
   */
  private fun updateTitleBar() {
    val contentItem = player?.contentItem
    if (this.contentItem == contentItem) {
      return
    }
    this.contentItem = contentItem
    val bindingContext = contentItem?.let { DefaultBindingElement.plusElement(it) } ?: DefaultBindingElement
    binding.titleText.text = bindingContext.evaluate(
      "{{item.tvShow.title | default: item.title}}"
    )
    binding.subtitleText.text = bindingContext.evaluate(
      "{% if item.subtype == 'TV_SHOW_EPISODE' %}S{{item.tvShowSeason.season.number}}:E{{item.episode.number}} {{item.title}}{% else %}{% endif %}"
    )
  }

  /**
   * Pauses whichever player findActivePlayer picks, so an ad overlay's player is paused instead of
   * the content.
   */
  private fun doPause() {
    val activePlayer = findActivePlayer() ?: return
    activePlayer.pause()
    updateViews(false)
  }

  private fun doPauseResume() {
    val activePlayer = findActivePlayer() ?: return
    if (activePlayer.isPlaying) doPause() else {
      // Live content without timeshift jumps to the live edge before resuming, since it cannot
      // play behind the edge.
      if (player?.isLive == true && !properties.isTimeshiftAllowed) {
        seekToLive()
      }
      doPlay()
    }
  }

  private fun doPlay() {
    val activePlayer = findActivePlayer() ?: return
    activePlayer.start()
    updateViews(true)
  }

  /**
   * Returns the first ad plugin that is also a MediaPlayerControl if its overlay is showing,
   * otherwise the main player, or null without a player.
   */
  private fun findActivePlayer(): MediaPlayerControl? {
    val player = player ?: return null
    // Pick the MediaPlayerControl used by an active overlay, but if not, the main player
    val videoAd = videoAds?.firstOrNull { it is MediaPlayerControl }
    val videoAdPlayer = videoAd as? MediaPlayerControl
    return if (videoAd?.isOverlayShowing == true && videoAdPlayer != null) videoAdPlayer else player
  }

  /**
   * Returns null when the view is not inside a fragment or the fragment has no activity.
   */
  private fun getBackPressedDispatcher(): OnBackPressedDispatcher? {
    // Throws IllegalStateException when this view is not inside a fragment
    return try {
      findFragment<Fragment>().activity?.onBackPressedDispatcher
    } catch (e: IllegalStateException) {
      null
    }
  }

  /**
   * Non-live content can be seeked unless trick play is off; live content also needs timeshift.
   */
  private fun getCanSeek(): Boolean {
    return (!isLive() || properties.isTimeshiftAllowed) && isTrickPlayAllowed
  }

  /**
   * ColorStateList uses the first matching entry, so pressed comes first at 70 % alpha and
   * StateSet.NOTHING catches every other state.
   */
  private fun getMobilePlayerControlButtonsBackground(context: Context): ColorStateList? {
    val states = arrayOf(intArrayOf(android.R.attr.state_pressed), StateSet.NOTHING)
    val colors = intArrayOf(ViewUtils.getColorWithAlpha(context, R.color.videoPlayerOverlayForeground, 0.7f), videoPlayerOverlayForeground)
    return ColorStateList(states, colors)
  }

  /**
   * Builds a new drawable on each call because a Drawable holds its own state, so each button
   * tints with its own focus.
   */
  private fun getTvPlayerControlButtonsBackground(context: Context): Drawable? {
    val states = arrayOf(intArrayOf(android.R.attr.state_focused), StateSet.NOTHING)
    val colors =
      intArrayOf(
        ViewUtils.getThemeColor(context, R.color.tvControlButtonBackgroundFocused),
        ViewUtils.getThemeColor(context, R.color.tvControlButtonBackground)
      )
    val colorStateList = ColorStateList(states, colors)
    return GradientDrawable().apply {
      setTintList(colorStateList)
      shape = GradientDrawable.OVAL
    }
  }

  private fun getTvPlayerControlButtonsTint(context: Context): ColorStateList? {
    val states = arrayOf(intArrayOf(android.R.attr.state_focused), StateSet.NOTHING)
    val colors =
      intArrayOf(
        ViewUtils.getThemeColor(context, R.color.tvControlButtonTintFocused),
        ViewUtils.getThemeColor(context, R.color.tvControlButtonTint)
      )
    return ColorStateList(states, colors)
  }

  /**
   * Seeking by the user is also blocked during ads unless the debug flag allows it.
   */
  private fun getUserCanSeek(): Boolean {
    return getCanSeek() && !isSeekDisabledDuringAds()
  }

  private fun isAdsBeingPlayed(): Boolean {
    return videoAds.isAnyAdsBeingPlayed()
  }

  /**
   * Lists the keys the controller consumes itself; other keys go on to normal focus dispatch.
   */
  @SuppressLint("InlinedApi")
  private fun isHandledMediaKey(keyCode: Int): Boolean {
    return keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ||
      keyCode == KeyEvent.KEYCODE_BUTTON_R2 ||
      keyCode == KeyEvent.KEYCODE_MEDIA_REWIND ||
      keyCode == KeyEvent.KEYCODE_BUTTON_L2 ||
      keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
      keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
      keyCode == KeyEvent.KEYCODE_SPACE ||
      keyCode == KeyEvent.KEYCODE_MEDIA_PLAY ||
      keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE ||
      keyCode == KeyEvent.KEYCODE_MEDIA_STOP
  }

  private fun isLive(): Boolean {
    return player?.isLive == true
  }

  private fun isOverlayShowing(): Boolean {
    return videoAds.isAnyOverlayShowing()
  }

  private fun isSeekDisabledDuringAds(): Boolean {
    return isAdsBeingPlayed() && !DebugFlags.enableSeekDuringAd
  }

  /**
   * 1. If users press rewind multiple times, these seek actions will be throttled and combined
   * together.
   * 2. When throttle timer is over, the pending seek happens.
   */
  private fun seekBy(seekMillisOffset: Int) {
    binding.loadingSpinner.visibility = VISIBLE
    if (seekThrottle <= 0) {
      val newPosition = (player?.currentPosition ?: 0) + seekMillisOffset
      player?.seekTo(
        maxOf(
          0,
          min(newPosition, player?.duration ?: 0)
        )
      )
    } else {
      controlsHandler.removeCallbacks(seekRunnable)
      pendingSeek += seekMillisOffset
      pendingSeekPlayerPosition = player?.currentPosition
      controlsHandler.postDelayed(seekRunnable, seekThrottle)
    }
    updateProgress()
  }

  /**
   * Drops any pending seek first so a queued runnable cannot pull playback back from the live
   * edge.
   */
  private fun seekToLive() {
    controlsHandler.removeCallbacks(seekRunnable)
    pendingSeek = 0
    pendingSeekPlayerPosition = null
    player?.takeIf { it != null }?.let {
      Logger.instance.debug("Seek to live.")
      it.seekToLive()
    }
  }

  /**
   * A disabled view refuses all keys; media handling runs before normal dispatch so media keys
   * never move focus.
   */
  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    if (!this.isEnabled) {
      return false
    }
    return dispatchMediaKeyEvent(event) || super.dispatchKeyEvent(event)
  }

  private fun dispatchMediaKeyEvent(event: KeyEvent): Boolean {
    val keyCode: Int = event.keyCode
    // On TV, Back releases only the controller while it is showing, and is consumed so the screen
    // stays open.
    if (isShowing && event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && ViewUtils.isTvDevice(context)) {
      hide()
      return true
    }
    // Seek keys are swallowed during ads instead of falling through to other handlers.
    if (isSeekDisabledDuringAds() && event.isSeekKey()) {
      Logger.instance.debug("Fast forward and rewind are not allowed while ads is being played, skip the key event: $keyCode")
      return true
    }

    // Any non-Back key shows the controller or extends its timeout, even keys not handled here.
    if (keyCode != KeyEvent.KEYCODE_BACK) {
      show()
    }

    if (player != null && isHandledMediaKey(keyCode)) {
      if (event.action == KeyEvent.ACTION_DOWN) {
        when (keyCode) {
          // Each auto-repeated down event seeks again, so holding the key keeps adding to
          // pendingSeek.
          KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_BUTTON_R2 -> {
            if (!getUserCanSeek()) return true
            seekBy(seekForward)
          }
          KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_BUTTON_L2 -> {
            if (!getUserCanSeek()) return true
            seekBy(-seekBackward)
          }
          else -> {
            // Repeats are ignored for toggles so holding play/pause does not flip playback
            // repeatedly.
            if (event.repeatCount == 0) {
              when (keyCode) {
                KeyEvent.KEYCODE_SPACE,
                KeyEvent.KEYCODE_HEADSETHOOK,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                  doPauseResume()
                }

                KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                  doPause()
                }

                KeyEvent.KEYCODE_MEDIA_PLAY -> {
                  doPlay()
                }

                KeyEvent.KEYCODE_MEDIA_STOP -> {
                  doPause()
                }

                else -> {
                  return true
                }
              }
              binding.playPauseButton.requestFocus()
            }
            return true
          }
        }
      }
      // Up events of handled keys are consumed too, so other views never see half a key press.
      return true
    }
    return false
  }

  override val hideTimeout: Long
    get() = fadeTimeout

  override val view: View
    get() = this

  /**
   * Acts only when shown: the progress loop stops, listeners are told, and updateViews hides the
   * controls.
   */
  override fun hide() {
    if (isShowing) {
      try {
        controlsHandler.removeMessages(MESSAGE_SHOW_PROGRESS)
      } catch (ex: Exception) {
        Logger.instance.warn(ex, "Already removed.")
      }
      isShowing = false
      for (listener in listeners) {
        listener.onControllerVisibilityChanged(false)
      }
      val activePlayer = findActivePlayer()
      updateViews(activePlayer?.isPlaying ?: false)
    }
  }

  /**
   * Visibility is re-evaluated on every ad event. Ad starts discard pending seeks and seek-bar
   * touch state so a content seek is not applied during an ad. Pod completion or skip returns
   * focus to play/pause while shown.
   */
  override fun onAdEvent(
    videoAds: VideoAds,
    event: VideoAds.AdEvent,
    adInfo: VideoAds.AdInfo
  ) {
    val activePlayer = findActivePlayer()
    updateViews(activePlayer?.isPlaying ?: false)
    if (setOf(VideoAds.AdEvent.AD_POD_START, VideoAds.AdEvent.AD_START)
        .contains(event)
    ) {
      binding.seekBar.resetTouchState()
      controlsHandler.removeCallbacks(seekRunnable)
      pendingSeek = 0
      pendingSeekPlayerPosition = null
    }
    if (setOf(VideoAds.AdEvent.AD_POD_COMPLETE, VideoAds.AdEvent.AD_SKIPPED)
        .contains(event) && isShowing
    ) {
      binding.playPauseButton.requestFocus()
    }
  }

  /**
   * Voice commands are observed for the view tree's lifecycle owner and removed again on detach.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    findViewTreeLifecycleOwner()?.let {
      VoiceCommandManager.instance.observe(it, voiceCommandsObserver)
    }
  }

  /**
   * On non-TV devices the play/pause margins are screenWidthDp times 0.2 in portrait or 0.4
   * otherwise; for example, 360 × 0.2 = 72 on each side.
   */
  override fun onConfigurationChanged(newConfig: Configuration?) {
    super.onConfigurationChanged(newConfig)
    if (!ViewUtils.isTvDevice(context)) {
      // Reset the margin of play-pause button to have 0.2 (portrait) or 0.4 (landscape) margin width of
      // total width.
      val screenPercent =
        if (resources.configuration.orientation ==
          Configuration.ORIENTATION_PORTRAIT
        ) {
          0.2f
        } else {
          0.4f
        }
      val margin = (resources.configuration.screenWidthDp * screenPercent).toInt()
      val params = binding.playPauseButton.layoutParams as? MarginLayoutParams
      params?.marginStart = margin
      params?.marginEnd = margin
      binding.playPauseButton.layoutParams = params
    }
  }

  /**
   * Cue points at 0 are dropped before they reach the bar.
   */
  override fun onCuePointsChanged(cuePoints: List<Int>) {
    binding.seekBar.setCuePoints(cuePoints.filter { c -> c != 0 })
  }

  override fun onDetachedFromWindow() {
    VoiceCommandManager.instance.removeObserver(voiceCommandsObserver)
    super.onDetachedFromWindow()
  }

  /**
   * Turns a user drag into a relative seek through seekBy, so drags share the throttle. For
   * example, duration 120000 and progress 500 give 60000; from position 30000 with nothing pending
   * this calls seekBy(30000).
   */
  override fun onProgressChanged(
    bar: SeekBar?,
    progress: Int,
    fromUser: Boolean
  ) {
    if (!fromUser) {
      // We're not interested in programmatically generated changes to
      // the progress bar's position.
      return
    }
    val player = player
    player ?: return
    val duration = player.duration
    val newPosition = duration.toLong() * progress / 1000L
    seekBy((newPosition - (player.currentPosition + pendingSeek)).toInt())

    updateProgressText(newPosition)
  }

  /**
   * The one-hour timeout keeps the controls up during a drag; the tick is stopped so it cannot
   * redraw the bar under the finger.
   */
  override fun onStartTrackingTouch(bar: SeekBar?) {
    // keep the controls visible while dragging
    show(3600000)
    isDragging = true
    controlsHandler.removeMessages(MESSAGE_SHOW_PROGRESS)
  }

  /**
   * Restores the normal fade timeout and restarts the progress loop once dragging ends.
   */
  override fun onStopTrackingTouch(bar: SeekBar?) {
    isDragging = false
    updateViews(player?.isPlaying ?: false)
    show()

    controlsHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS)
  }

  /**
   * Down pins the controls, up restarts the fade timer, and cancel hides; every event is consumed
   * so it never reaches views behind.
   */
  override fun onTouch(
    view: View?,
    motionEvent: MotionEvent
  ): Boolean {
    when (motionEvent.action) {
      MotionEvent.ACTION_DOWN -> show(0L)
      MotionEvent.ACTION_CANCEL -> hide()
      MotionEvent.ACTION_UP -> show()
    }
    return true
  }

  /**
   * The pinch detector sees every event, even when disabled. A tap while hidden shows the
   * controls; up while shown, or cancel, hides them; down while shown pins them.
   */
  override fun onTouchEvent(event: MotionEvent): Boolean {
    scaleGestureDetector?.onTouchEvent(event)
    if (!isEnabled) {
      return false
    }
    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        if (isShowing) {
          show(0)
        }
        return true
      }

      MotionEvent.ACTION_UP -> if (!isShowing) {
        show()
        return true
      }

      MotionEvent.ACTION_CANCEL -> {}
      else -> return true
    }
    hide()
    return true
  }

  /**
   * Shows the controls but leaves the event unconsumed for normal trackball handling.
   */
  override fun onTrackballEvent(ev: MotionEvent?): Boolean {
    show()
    return false
  }

  /**
   * Decodes with the raw resource as fallback; any exception falls back to default properties,
   * which still reach trackManager.
   */
  override fun setControlsProperties(element: JsonElement?) {
    properties =
      try {
        val json = PageResponseParser.json
        val fallback = R.raw.player_controls_properties
        json.decodeWithFallback(
          context,
          OnePlayerControlsProperties.serializer(),
          element, fallback
        )
      } catch (e: Exception) {
        Logger.instance.error("Could not parse OnePlayerControlsProperties")
        OnePlayerControlsProperties()
      }
    trackManager.controlsProperties = properties
  }

  /**
   * Refreshes visibility right away so seek controls appear or vanish with the new setting.
   */
  override fun setTrickPlayEnabled(enabled: Boolean) {
    isTrickPlayAllowed = enabled
    updateViews(player?.isPlaying ?: false)
  }

  /**
   * Unregisters from the old ads before replacing them so they stop calling onAdEvent.
   */
  override fun setVideoAds(videoAds: List<VideoAds>?) {
    this.videoAds?.let {
      for (videoAd in it) {
        videoAd.removeListener(this)
      }
    }
    this.videoAds = videoAds
    videoAds?.let {
      for (videoAd in it) {
        videoAd.addListener(this)
      }
    }

    player ?: return
    // The pinch detector is built on non-TV devices with a non-null ad list and is kept from any
    // earlier call otherwise.
    if (!ViewUtils.isTvDevice(context) && videoAds != null) {
      scaleGestureDetector =
        ScaleGestureDetector(context, ScaleGestureListener(this.player!!, videoAds))
    }
  }

  /**
   * Moves the state listener from the old player to the new one, refreshes the views, and passes
   * the player to trackManager.
   */
  override fun setVideoPlayer(player: VideoPlayer?) {
    this.player?.removeListener(listener)
    this.player = player
    player?.let {
      it.addListener(listener)
      updateViews(it.isPlaying())
    }
    trackManager.player = player
  }

  /**
   * Maps voice commands onto the same paths as the buttons. Pause and stop click play/pause only
   * while playing, since the click toggles. Seek commands first check the same conditions that
   * show the buttons. adjustSeekPosition seeks by a signed offset in milliseconds, and a missing
   * or 0 position does nothing.
   */
  private val voiceCommandsObserver: Observer<VoiceCommandPlugin.Command> =
    Observer<VoiceCommandPlugin.Command> { command: VoiceCommandPlugin.Command ->
      val player = player
      player ?: return@Observer
      when (command.name) {
        "stop", "pause" -> {
          if (!player.isPlaying) {
            return@Observer
          }
          binding.playPauseButton.callOnClick()
          binding.playPauseButton.requestFocus() // give focus to pause button
        }
        "play", "resume" -> {
          doPlay()
        }
        "fastForward" -> {
          if (!getUserCanSeek() || !player.canSeekForward()) {
            return@Observer
          }
          binding.fastForwardButton.callOnClick()
          binding.fastForwardButton.requestFocus() // give focus to fast-forward-button
        }
        "rewind" -> {
          if (!getUserCanSeek() || !player.canSeekBackward()) {
            return@Observer
          }
          binding.rewindButton.callOnClick()
          binding.rewindButton.requestFocus() // give focus to rewind button
        }
        "adjustSeekPosition" -> {
          if (!getUserCanSeek()) {
            return@Observer
          }
          val position = command.position ?: 0L
          if (position < 0 && player.canSeekBackward() || position > 0 && player.canSeekForward()) {
            show()
            seekBy(position.toInt())
          }
        }
        "startOver" -> {
          if (!getUserCanSeek() || isLive() || !properties.isTvRestartButtonEnabled) {
            return@Observer
          }
          binding.restartButton?.callOnClick()
          binding.restartButton?.requestFocus()
        }
      }
    }

  companion object {
    /**
     * Handler message codes: fade-out hides, show-progress runs the refresh tick.
     */
    private const val MESSAGE_FADE_OUT = 1
    private const val MESSAGE_SHOW_PROGRESS = 2
    private const val DEFAULT_FADE_TIMEOUT: Long = 3000

    // default seek step in ms for fast-forward and rewind actions.
    private const val DEFAULT_SEEK_FORWARD = 10000
    private const val DEFAULT_SEEK_BACKWARD = 10000

    // delay in ms before pending seek actions are applied
    private const val DEFAULT_SEEK_THROTTLE: Long = 1000

    // remaining time in ms to the live edge that still counts as live
    private const val LIVE_BUFFER_ALLOWANCE = 15000

    /**
     * Creates controls without attributes, so the default timeouts and seek steps apply.
     */
    @JvmField
    val FACTORY: Player.ControlsFactory = object : Player.ControlsFactory {
      override fun createControls(context: Context): Player {
        return OnePlayerControls(context)
      }
    }
  }
}
