/*
 * Keeps the activity's Picture-in-Picture parameters in step with a video player. The aspect ratio
 * comes from the player view's size and the source rect hint from its visible area, and the
 * rewind, play or pause, and fast-forward remote actions broadcast to MediaSessionReceiver.
 * attachPlayer hooks layout and player state changes so that each one calls update, which pushes
 * fresh params; detachPlayer unhooks them and falls back to defaults. enter switches into PIP
 * directly, and onUserLeaveHint calls it only below Android 12. Both enter and update first check
 * isFinishing, isEnabled and isAvailable.
 */
package tv.accedo.one.app.playback

import android.app.Activity
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.os.Build
import android.util.Rational
import android.view.View
import com.farmjournalradio.my.farm.radio.R
import app.extensions.iconNameOrDefault
import app.extensions.getDrawableResId as iconResourceId
import app.extensions.PipUtils.isPipPermitted
import app.extensions.isTelevision
import logging.Logger
import app.player.PluginLoader
import app.repository.ConfigRepository
import app.ui.style.ButtonTextStyles
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/**
 * Helper class to manage Picture In Picture mode for the video player.
 */
class PictureInPictureWindow(val configRepository: ConfigRepository,
                             val activity: Activity) : VideoPlayer.VideoPlayerListener {

    /**
     * Null until attachPlayer runs and again after detachPlayer; while it is null, the param
     * builders fall back to 16:9 with no source rect.
     */
    private var videoPlayer: VideoPlayer? = null
    val properties =
            configRepository.getConfigOrDefault().featureConfig.playback.player.pictureInPicture
    /**
     * Read once at construction, so later config changes do not switch PIP on or off; television
     * devices are always excluded.
     */
    val isEnabled = properties.enabled && !activity.isTelevision()

    /**
     * Attach the PIP window helper to the active player.
     */
    fun attachPlayer(player: PluginLoader.Player) {
        Logger.info("Attaching player to PIP window handler.")
        val videoPlayer = player.videoPlayer
        videoPlayer.view.addOnLayoutChangeListener(videoPlayerLayoutChangeListener)
        videoPlayer.addListener(this)
        // Stored before update so the new params are computed from this player's view and playing
        // state.
        this.videoPlayer = videoPlayer
        update()
    }

    private fun createRemoteAction(context: Context,
                                   iconName: String,
                                   titleResId: Int,
                                   action: String) =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // RemoteAction needs API 26; below that the action is null and listOfNotNull drops
                // it from the params. The title string also serves as the content description.
                RemoteAction(Icon.createWithResource(
                        context, activity.iconResourceId(iconName.iconNameOrDefault())),
                        context.getString(titleResId),
                        context.getString(titleResId),
                        with(MediaSessionReceiver) {
                            // All four actions share one request code, and their PendingIntents
                            // stay distinct because each intent carries a different action.
                            context.createBroadcastIntent(REQUEST_CODE_PIP, action)
                        })
            } else {
                null
            }

    /**
     *
     * Returns with the PictureInPictureParams.
     */
    private fun getPictureInPictureParams(isPlaying: Boolean = videoPlayer?.isPlaying ?: false): PictureInPictureParams {
        // The Builder needs API 26, which callers guarantee by checking isAvailable first.
        val param = PictureInPictureParams.Builder().apply {
            setAspectRatio(getRational())
            setSourceRectHint(getSourceRect())
            // The middle button toggles: it is a pause action while playing and a play action
            // otherwise.
            if (isPlaying) {
                setActions(listOfNotNull(actionRewind, actionPause, actionFastForward))
            } else {
                setActions(listOfNotNull(actionRewind, actionPlay, actionFastForward))
            }
            // On Android 12 and later the system enters PIP by itself when the user leaves, which
            // is why onUserLeaveHint skips enter there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                setAutoEnterEnabled(true)
                setSeamlessResizeEnabled(true)
            }
        }.build()
        return param
    }

    /**
     * Returns with the video player's dimensions as rational, or returns with 16:9.
     */
    private fun getRational(): Rational {
        val videoPlayer = this.videoPlayer
        return if (videoPlayer == null) {
            Logger.debug("No video player reference, returns with 16:9 rational.")
            Rational(16, 9)
        } else {
            val view = videoPlayer.view
            // A laid-out 1920x1080 view gives Rational(1920, 1080), while a view with zero width
            // or height gives 16:9.
            if (view.width > 0 && view.height > 0) {
                Logger.debug("Returns with ${view.width}:${view.height} rational.")
                Rational(view.width, view.height)
            } else {
                Logger.debug("Video player view has no dimensions, returns with 16:9 rational.")
                Rational(16, 9)
            }
        }
    }

    /**
     * Estimates the visible area of the player that can be visible during PIP.
     *
     * @return the visible area as rect, or null if they can't be estimated.
     */
    private fun getSourceRect(): Rect? {
        val videoPlayer = this.videoPlayer
        if (videoPlayer == null) {
            Logger.debug("No video player reference, returns without source rect.")
            return null
        }
        val rect = ButtonTextStyles.visibleRect(videoPlayer.view)
        // An empty rect is turned into null, so no hint is set rather than a zero-sized one.
        return if (!rect.isEmpty) {
            Logger.debug("Source rect: $rect")
            rect
        } else {
            Logger.debug("Source rect is empty, returns without source rect.")
            null
        }
    }

    private val videoPlayerLayoutChangeListener = View.OnLayoutChangeListener { _, left, top,
                                                                                right, bottom,
                                                                                oldLeft, oldTop,
                                                                                oldRight, oldBottom ->
        if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
            update()
        }
    }

    /**
     * Detach the PIP window helper from the active player.
     */
    fun detachPlayer() {
        Logger.info("Detaching player from PIP window handler.")
        videoPlayer?.let {
            // Both listeners are removed so the old player no longer triggers updates.
            it.removeListener(this)
            it.view.removeOnLayoutChangeListener(videoPlayerLayoutChangeListener)
        }
        videoPlayer = null
        // Pushes params without a player, which reverts to 16:9, no source hint and the play
        // action.
        update()
    }

    /**
     * Validates and enters in Picture In Picture mode.
     */
    fun enter() {
        if (activity.isFinishing || !isEnabled) {
            return
        }

        if (!isAvailable()) {
            Logger.info("Can't enter in Picture In Picture mode, PIP is not available on the device.")
            return
        }

        val param = getPictureInPictureParams()
        // The same params are set and then used for entry, so the stored params and the entered
        // window match.
        activity.setPictureInPictureParams(param)
        activity.enterPictureInPictureMode(param)
    }

    /**
     * @return whether the PIP mode is available.
     */
    fun isAvailable(): Boolean =
            isEnabled &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    activity.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) &&
                    activity.isPipPermitted()

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        // Only playbackState 3 refreshes the params, and playWhenReady then chooses between the
        // pause and play actions; other states leave the params unchanged.
        when (playbackState) {
            3 -> {
                update(playWhenReady)
            }
        }
    }

    /**
     * Validates and enters in Picture In Picture mode.
     */
    fun onUserLeaveHint() {
        // No need to manually enter PIP mode manually if autoEnterEnabled is true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            enter()
        }
    }

    /**
     * Updates the active playback parameters as action items and the source rect.
     *
     * @param isPlaying flag indicating whether the player is currently paused or playing
     */
    fun update(isPlaying: Boolean = videoPlayer?.isPlaying ?: false) {
        if (activity.isFinishing || !isEnabled) {
            return
        }

        if (!isAvailable()) {
            Logger.info("Can't update the Picture In Picture parameters, PIP is not available on the device.")
            return
        }

        // The isPlaying argument defaults to the player's current state, or to false when no
        // player is attached.
        activity.setPictureInPictureParams(getPictureInPictureParams(isPlaying))
    }

    companion object {
        /**
         * Request code shared by every PIP action PendingIntent.
         */
        private const val REQUEST_CODE_PIP = 2000
    }

    // Media session events

    private val actionPlay = createRemoteAction(
            activity,
            "play",
            R.string.cast_play,
            MediaSessionReceiver.ACTION_PLAY)

    private val actionPause = createRemoteAction(
            activity,
            "pause",
            R.string.cast_pause,
            MediaSessionReceiver.ACTION_PAUSE)

    private val actionRewind = createRemoteAction(
            activity,
            "arrow_counterclockwise_10",
            R.string.cast_rewind,
            MediaSessionReceiver.ACTION_REWIND)

    private val actionFastForward = createRemoteAction(
            activity,
            "arrow_clockwise_10",
            R.string.cast_forward,
            MediaSessionReceiver.ACTION_FAST_FORWARD)

    /**
     * Runs after all the property initializers above, including the four actions, so the first
     * params already contain them.
     */
    init {
        update()
    }
}
