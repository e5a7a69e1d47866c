/*
 * Hosts video playback in a navigation host whose graph starts at the player fragment, with its
 * arguments built from the PlaybackExtras carried in the launch intent. onCreate checks those
 * extras, then sets up cast, picture-in-picture, the TVE logo and, on non-TV devices, the playback
 * notification service binding. The player fragment's callbacks, wired in onAttachFragment, drive
 * the rest: player ready hooks up controls and PiP, playback ready loads cast media and sets the
 * activity result, and playback ended either switches to another item or finishes. isPlaybackReady
 * and isShowingControls carry state from those callbacks to onStop and back-key handling.
 */
package tv.accedo.one.app.playback

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment

import com.farmjournalradio.my.farm.radio.R

import app.repository.ConfigRepository

import app.plugins.VideoPlayerControls

import javax.inject.Inject

import kotlinx.serialization.Serializable

import app.userdata.UserDataStore

import app.cast.CastMenuProvider
import app.cast.CastViewModelProvider
import app.cast.buildMediaInfo

import app.databinding.VideoPlayerActivityBinding

import app.extensions.getDrawableByName
import app.extensions.hasEnabledTveAccount
import app.extensions.PipUtils.isActivityInPip
import app.extensions.isOfflineAvailable
import app.extensions.isTelevision as isTv
import app.extensions.setTveOnClickListener

import app.ui.extensions.showResourceDialog as showResourceError

import tv.accedo.one.app.cast.CastViewModel
import tv.accedo.one.app.cast.CastViewModel.CastResult
import tv.accedo.one.app.cast.ExpandedControlsActivity
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.ItemSearchParams
import tv.accedo.one.core.resource.ResourceLoader

import videoplayer.VideoPlayerActivityBase
import videoplayer.ContentMapper
import videoplayer.PlaybackWindow
import videoplayer.VideoPlayerFragmentArgs

import logging.Logger

class VideoPlayerActivity : VideoPlayerActivityBase(), CastViewModelProvider, FragmentOnAttachListener,
  VideoPlayerControls.PlayerListener {
  /**
   * Parcelable wrapper for [VideoPlayerFragmentArgs].
   *
   * @property videoId The video ID for the playback.
   * @property itemType The content type for the playback.
   */
  @Serializable
  class PlaybackExtras(
    val videoId: String,
    val itemType: String,
    val itemSearchParams: ItemSearchParams = ItemSearchParams(),
  ) : Parcelable {
    companion object {
      /**
       * Method to wrap all playback extras from the passed args.
       *
       * @param extras The playback extras to wrap.
       *
       * @return Wrapped playback extras as the bundle.
       */
      fun wrapExtras(extras: PlaybackExtras): Bundle = bundleOf(EXTRA_PLAYBACK to extras)

      /**
       * Method to convert video player activity extras to video player
       *  fragment args.
       *
       * @param extras The video player activity extras to convert.
       *
       * @return The converted video player fragment args as the [Bundle].
       */
      fun toBundle(extras: PlaybackExtras) = VideoPlayerFragmentArgs(
        videoId = extras.videoId,
        itemType = extras.itemType,
        itemSearchParams = extras.itemSearchParams
      ).toBundle()

      /**
       * Fields are read in the same order writeToParcel writes them (videoId, itemType,
       * itemSearchParams), so the two methods must change together; a missing value makes the !!
       * throw, which parsePlaybackExtras catches and turns into null.
       */
      @JvmField val CREATOR = object : Parcelable.Creator<PlaybackExtras> {
        override fun createFromParcel(parcel: Parcel) =
          PlaybackExtras(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readParcelable<ItemSearchParams>(PlaybackExtras::class.java.classLoader)!!
          )

        override fun newArray(size: Int) = arrayOfNulls<PlaybackExtras>(size)
      }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
      out.writeString(videoId)
      out.writeString(itemType)
      out.writeParcelable(itemSearchParams, flags)
    }

    /**
     * Value equality over all three fields; onNewIntent relies on it to tell whether a new intent
     * asks for the playback already running.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is PlaybackExtras) return false
      return videoId == other.videoId &&
        itemType == other.itemType &&
        itemSearchParams == other.itemSearchParams
    }

    /**
     * Combines the same three fields as equals with the usual 31 multiplier, so equal extras hash
     * alike.
     */
    override fun hashCode(): Int {
      var result = videoId.hashCode()
      result = 31 * result + itemType.hashCode()
      result = 31 * result + itemSearchParams.hashCode()
      return result
    }

    /**
     * Used when switchPlayback logs the extras it switches to.
     */
    override fun toString(): String =
      "PlaybackExtras(videoId=$videoId, itemType=$itemType, itemSearchParams=$itemSearchParams)"
  }

  /**
   * Parcelable extras/result holder for the playback result.
   *
   * @property isTrailer The trailer flag indicating the playback is for the trailer.
   * @property subtype The subtype of the played item.
   * @property parentId The parent ID of the played item.
   * @property parentType The parent type of the played item.
   */
  @Serializable
  class PlaybackResultExtras(
    val isTrailer: Boolean,
    val subtype: String,
    val parentId: String,
    val parentType: String
  ) : Parcelable {
    companion object {
      /**
       * Method to wrap all the playback result extras.
       *
       * @param extras The playback result extras to wrap.
       *
       * @return Wrapped playback extras as the bundle.
       */
      fun wrapExtras(extras: PlaybackResultExtras): Bundle =
        bundleOf(EXTRA_PLAYBACK_RESULT to extras)

      /**
       * The trailer flag travels as an int, so any non-zero value reads back as true; the three
       * strings follow in writeToParcel's order.
       */
      @JvmField val CREATOR = object : Parcelable.Creator<PlaybackResultExtras> {
        override fun createFromParcel(parcel: Parcel) = PlaybackResultExtras(
          parcel.readInt() != 0,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<PlaybackResultExtras>(size)
      }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
      out.writeInt(if (isTrailer) 1 else 0)
      out.writeString(subtype)
      out.writeString(parentId)
      out.writeString(parentType)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is PlaybackResultExtras) return false
      return isTrailer == other.isTrailer &&
        subtype == other.subtype &&
        parentId == other.parentId &&
        parentType == other.parentType
    }

    override fun hashCode(): Int {
      // Starts from the trailer flag as 1 or 0, then folds in the three strings in equals order.
      var result = if (isTrailer) 1 else 0
      result = 31 * result + subtype.hashCode()
      result = 31 * result + parentId.hashCode()
      result = 31 * result + parentType.hashCode()
      return result
    }

    override fun toString(): String =
      "PlaybackResultExtras(isTrailer=$isTrailer, subtype=$subtype, parentId=$parentId, parentType=$parentType)"
  }

  /**
   * Helper for providing utility functions to launch the activity
   */
  companion object Helper {
    /**
     * Bundle keys shared by the wrapExtras helpers and the parse extensions below; a key change on
     * one side alone would make parsing return null.
     */
    private const val EXTRA_PLAYBACK = "extra_playback"
    private const val EXTRA_PLAYBACK_RESULT = "extra_playback_result"

    /**
     * Create the intent to launch the activity.
     *
     * @param context       The context to use for starting the activity.
     * @param videoId       The video ID to play.
     * @param itemType      The content type of the playback.
     * @param itemSearchParams The search params for the item
     *
     * @return The intent to launch the activity.
     */
    fun createIntent(
      context: Context, videoId: String, itemType: String,
      itemSearchParams: ItemSearchParams = ItemSearchParams()
    ): Intent =
      Intent(context, VideoPlayerActivity::class.java).putExtras(
        PlaybackExtras.wrapExtras(PlaybackExtras(videoId, itemType.lowercase(), itemSearchParams))
      )

    /**
     * Extract the playback extras from the intent.
     *
     * @return The playback extras or `null` if the extras are not found or null.
     */
    private fun Intent.parsePlaybackExtras() =
      try {
        // Unparcelling happens during this call, so a malformed extra surfaces here as an
        // exception rather than later.
        getParcelableExtra<PlaybackExtras>(EXTRA_PLAYBACK)
      } catch (e: Exception) {
        Logger.error(e, "Error while getting playback extras.")
        null
      }

    /**
     * Public so callers receiving this activity's result can read what onPlaybackReady stored;
     * returns null when the key is absent or the extra cannot be read.
     */
    fun Intent.parsePlaybackResultExtras() =
      try {
        getParcelableExtra<PlaybackResultExtras>(EXTRA_PLAYBACK_RESULT)
      } catch (e: Exception) {
        Logger.error(e, "Error while getting playback result extras.")
        null
      }
  }

  override val castViewModel by viewModels<CastViewModel>()

  /**
   * Built on first use in onCreate, only when casting is available.
   */
  private val castMenu by lazy {
    CastMenuProvider(this, castViewModel)
  }
  /**
   * Inflated on first access, which is the setContentView call in onCreate.
   */
  private val binding by lazy {
    VideoPlayerActivityBinding.inflate(layoutInflater)
  }

  /**
   * Looks the host up by tag in the inflated layout, so it is usable only after setContentView;
   * the cast throws if no fragment has that tag.
   */
  private val navHostFragment by lazy {
    supportFragmentManager.findFragmentByTag("NavHostFragment") as NavHostFragment
  }
  @Inject
  lateinit var configRepository: ConfigRepository

  /**
   * Set when the player fragment attaches; key events and onNewIntent forward to it and do nothing
   * while it is null.
   */
  private var playerFragment: VideoPlayerFragment? = null
  /**
   * Created in onCreate after the extras check, so it stays null if onCreate finished early; every
   * use goes through a safe call.
   */
  private var playbackWindow: PlaybackWindow? = null
  private var pipWindow: PictureInPictureWindow? = null
  @Inject
  lateinit var userDataStore: UserDataStore
  /**
   * Filled by the service connection once binding completes and cleared on disconnect, so playback
   * attach and detach are skipped while it is null.
   */
  private var playbackNotificationService: PlaybackNotificationService? = null
  /**
   * Kept in step by onControllerVisibilityChanged and read by dispatchKeyEvent for TV back
   * handling.
   */
  private var isShowingControls = false
  /**
   * True from onPlaybackReady until an error or playback end; onStop uses it to decide whether to
   * finish on TV.
   */
  private var isPlaybackReady = false
  private val playbackNotificationServiceConnection = object : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
      playbackNotificationService = (service as? PlaybackNotificationService.LocalBinder)?.getService()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
      playbackNotificationService = null
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val extras = intent.parsePlaybackExtras()

    // Returns before setContentView, so views, windows and the navigation graph are never set up
    // for missing or empty extras.
    if (extras == null || extras.videoId.isEmpty()) {
      Logger.warn("Video ID is empty, closing VideoPlayerActivity.")
      finish()
      return
    }
    setContentView(binding.root)
    // The no-internet banner is enabled only when offline use is not available in the S3 config.
    binding.noInternetBannerView
      .isEnabled = !configRepository.getS3ConfigOrDefault().isOfflineAvailable(this)
    playbackWindow = PlaybackWindow(window)
    pipWindow = PictureInPictureWindow(configRepository, this)
    window.allowEnterTransitionOverlap = false
    window.allowReturnTransitionOverlap = false
    // The attach listener is registered before setGraph so it is already in place when the graph's
    // start fragment attaches.
    navHostFragment.apply {
      allowEnterTransitionOverlap = false
      allowReturnTransitionOverlap = false
      childFragmentManager.addFragmentOnAttachListener(this@VideoPlayerActivity)
      // The start destination receives videoId, itemType and itemSearchParams converted through
      // toBundle.
      navController.setGraph(
        navController.navInflater.inflate(R.navigation.videoplayer_navigation),
        PlaybackExtras.toBundle(extras)
      )
    }
    if (configRepository.getS3ConfigOrDefault().hasEnabledTveAccount()) {
      ResourceLoader.loadImage(binding.tveLogo, DefaultBindingElement.evaluate("{{tve.mvpd.logoUrl}}"))
      binding.tveLogo.setTveOnClickListener(configRepository.getS3ConfigOrDefault(), DefaultBindingElement)
    }
    if (castViewModel.isCastAvailable) {
      castViewModel.initCast()
      // A failure shows a resource dialog; once remote media has loaded, playback moves to the
      // cast device, so this activity finishes and the expanded controls screen takes over.
      castViewModel.castResult.observe(this) { result ->
        when (result) {
          is CastResult.Failure -> showResourceError(configRepository, result.error)
          is CastResult.StateChange -> {
            if (result.state == CastResult.State.REMOTE_MEDIA_LOADED) {
              Logger.info("Remote media loaded, finishing the PlayerActivity.")
              finish()
              startActivity(Intent(this, ExpandedControlsActivity::class.java))
            }
          }
        }
      }
      castMenu.bindMediaRouteButton(binding.mediaRouteButton)
    } else {
      binding.mediaRouteButton.visibility = View.GONE
    }
    // The PiP button is shown only when the window reports PiP as available; tapping it enters
    // PiP.
    if (pipWindow?.isAvailable() == true) {
      binding.pipButton.run {
        setImageDrawable(getDrawableByName("picture_in_picture"))
        setOnClickListener { pipWindow?.enter() }
        visibility = View.VISIBLE
      }
    } else {
      binding.pipButton.visibility = View.GONE
    }
    // Bound only on non-TV devices; onDestroy unbinds under the same condition so the two stay
    // paired.
    if (isTv().not()) {
      with(PlaybackNotificationService) { bindToService(playbackNotificationServiceConnection) }
    }
  }

  override fun onDestroy() {
    if (isTv().not()) {
      with(PlaybackNotificationService) { unbindFromService(playbackNotificationServiceConnection) }
    }
    super.onDestroy()
  }

  /**
   * Three cases: empty id is ignored, extras equal to the current intent's are ignored, and
   * otherwise the new id and type go to the player fragment's triggerPlaybackEnded. getIntent()
   * reflects the extras written by switchPlayback, so the comparison is against the latest
   * playback.
   */
  @SuppressLint("MissingSuperCall")
  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    if (intent == null) return
    intent.parsePlaybackExtras().let noNull@{ playbackExtras ->
      if (playbackExtras == null) return@noNull
      if (playbackExtras.videoId.isEmpty()) {
        Logger.debug("Video ID is empty when receiving new intent. Skipping new intent processing.")
        return
      }
      if (getIntent().parsePlaybackExtras() == playbackExtras) {
        Logger.info("New playback intent does match with ongoing playback. Skipping new intent processing.")
        return
      }
      playerFragment?.triggerPlaybackEnded(playbackExtras.videoId, playbackExtras.itemType)
    }
  }

  /**
   * Leaving PiP while only CREATED means the PiP window was closed, so the task is removed;
   * leaving it while STARTED means it was expanded, so the control timeout restarts. Other
   * combinations only log or do nothing.
   */
  @SuppressLint("MissingSuperCall")
  override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
    super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    when {
      isInPictureInPictureMode.not() && lifecycle.currentState == Lifecycle.State.CREATED -> {
        finishAndRemoveTask()
        Logger.info("PIP window probably has been closed, the Activity is in CREATED state.")
      }

      isInPictureInPictureMode.not() && lifecycle.currentState == Lifecycle.State.STARTED -> {
        playbackWindow?.resetTimeout()
        Logger.info("PIP window probably now is maximized.")
      }

      isInPictureInPictureMode && lifecycle.currentState == Lifecycle.State.STARTED -> {
        Logger.info("PIP window probably now is minimized.")
      }
    }
  }

  override fun onResume() {
    super.onResume()
    playbackWindow?.setActive(false)
  }

  /**
   * On TV, once playback is ready and the activity is not in PiP, stopping ends the activity
   * rather than keeping it in the background.
   */
  override fun onStop() {
    super.onStop()
    if (isActivityInPip.not() && isTv() && isPlaybackReady) {
      finish()
    }
  }

  /**
   * Forwarded so the PiP window can react when the user navigates away.
   */
  override fun onUserLeaveHint() {
    super.onUserLeaveHint()
    pipWindow?.onUserLeaveHint()
  }

  /**
   * Every touch restarts the playback window's timeout before normal dispatch.
   */
  override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
    playbackWindow?.resetTimeout()
    return super.dispatchTouchEvent(ev)
  }

  override fun onAttachFragment(fragmentManager: FragmentManager, fragment: Fragment) {
    if (fragment is VideoPlayerFragment) {
      playerFragment = fragment.apply {
        // NO_PLAYER closes the activity; the authentication restart code relaunches playback if
        // the user is logged in. Any other code only clears isPlaybackReady.
        onError = { code, _ ->
          isPlaybackReady = false
          when (code) {
            "NO_PLAYER" -> {
              finish()
            }

            "PLAYBACK_RESTART_REQUIRED_AFTER_AUTHENTICATION" -> restartPlaybackIfUserAuthenticated()
          }
        }
        // The controls' hide timeout, when present, is passed to the playback window, which then
        // starts timing; the player view is also handed to the PiP window.
        onPlayerReady = { playerView ->
          playerView.videoPlayerControls?.addListener(this@VideoPlayerActivity)
          playerView.videoPlayerControls?.hideTimeout?.let { playbackWindow?.setTimeout(it) }
          playbackWindow?.resetTimeout()
          pipWindow?.attachPlayer(playerView)
        }
        // When casting is available, the item is loaded on the cast session from its watched
        // position. The activity result is RESULT_OK with the item's trailer flag, subtype (empty
        // string when null), parent id and lowercased parent type.
        onPlaybackReady = { playerView, item ->
          if (castViewModel.isCastAvailable) {
            val mediaInfo = item.buildMediaInfo(this@VideoPlayerActivity, userDataStore.user, playerView.videoPlayer.isLive)
            val position = ContentMapper.toWatchedPosition(item.watched)
            castViewModel.loadMedia(mediaInfo, position)
          }
          playbackNotificationService?.attachPlayback(
            playerView.videoPlayer,
            ContentMapper.toContentItem(item)
          )
          isPlaybackReady = true
          val result = ContentMapper.toContentItem(item).let { contentItem ->
            PlaybackResultExtras(
              contentItem.isTrailer,
              contentItem.subtype ?: "",
              contentItem.parentId,
              contentItem.parentType.lowercase()
            )
          }
          setResult(Activity.RESULT_OK, Intent().putExtras(PlaybackResultExtras.wrapExtras(result)))
        }
        // Detaches the notification and PiP from the ended playback. With both id and type
        // present, playback switches in place, for example id "42" with type "Series" becomes
        // PlaybackExtras("42", "series") with default search params; otherwise the activity
        // finishes.
        onPlaybackEnded = { previousPlaybackVideoId, previousPlaybackParentType ->
          isPlaybackReady = false
          playbackNotificationService?.detachPlayback()
          pipWindow?.detachPlayer()
          if (previousPlaybackVideoId != null && previousPlaybackParentType != null) {
            switchPlayback(
              PlaybackExtras(previousPlaybackVideoId, previousPlaybackParentType.lowercase())
            )
          } else {
            finish()
          }
        }
      }
    }
  }

  /**
   * Also reused by dispatchKeyEvent to decide TV back handling.
   */
  override fun onControllerVisibilityChanged(isShowing: Boolean) {
    isShowingControls = isShowing
    // The cast button appears only when casting is enabled and the controls are showing.
    binding.mediaRouteButton.isVisible = castViewModel.isCastAvailable &&
      isShowingControls
    binding.topControls.isVisible = isShowing
    // PiP button visibility depends only on availability, not on whether the controls are showing.
    binding.pipButton.isVisible = pipWindow?.isAvailable() == true
  }

  /**
   * Back on a non-TV device always goes back. On TV it goes back only while the controls are
   * hidden; with controls showing, the key goes to the player fragment first and then to the
   * default dispatch.
   */
  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
      if (isTv().not()) {
        super.onBackPressed()
        return true
      }
      if (isShowingControls.not()) {
        super.onBackPressed()
        return true
      }
    }
    return (playerFragment?.dispatchKeyEvent(event) == true) || super.dispatchKeyEvent(event)
  }

  /**
   * Relaunches with the extras currently in the intent, which switchPlayback may have replaced, so
   * the restart plays the latest item.
   */
  private fun restartPlaybackIfUserAuthenticated() {
    if (userDataStore.isLoggedIn.not()) {
      Logger.warn("User is not logged in. Skipping playback restart.")
      return
    }
    val extras = intent?.parsePlaybackExtras()
    if (extras == null) {
      Logger.warn("No playback extras found. Skipping playback restart.")
      return
    }
    // The current instance finishes before the fresh one starts, so only one player activity
    // remains.
    finish()
    val newPlaybackActivityIntent = Helper.createIntent(this, extras.videoId, extras.itemType, extras.itemSearchParams)
    startActivity(newPlaybackActivityIntent)
    Logger.info("Playback restart launched.")
  }

  /**
   * Writes the new extras into the intent first so later onNewIntent comparisons and restarts see
   * them. Popping up to the player destination inclusively, with single top, leaves one player
   * fragment on the back stack.
   */
  private fun switchPlayback(extras: PlaybackExtras) {
    Logger.info("Switching playback to $extras")
    intent.putExtras(PlaybackExtras.wrapExtras(extras))
    val videoPlayerFragment = R.id.videoPlayerFragment
    val videoPlayerNavOptions = NavOptions.Builder()
      .setPopUpTo(videoPlayerFragment, true)
      .setLaunchSingleTop(true)
      .build()
    navHostFragment.navController.navigate(
      videoPlayerFragment,
      PlaybackExtras.toBundle(extras),
      videoPlayerNavOptions
    )
  }
}
