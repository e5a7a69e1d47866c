/*
 * Turns player state changes and lifecycle start/stop events into debounced resume and interrupt
 * reports on the view model. The lifecycle observer added at construction attaches the player
 * listener on create and detaches it on destroy. Player callbacks and start/stop events go through
 * requestStatus, which stores a pending status and stream position, then reposts one shared
 * runnable. The runnable reports only when the pending status differs from the last reported one,
 * so quick toggles inside the throttle window collapse into the final state.
 */
package tv.accedo.one.app.playback.features

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.player.getStreamPositionSeconds
import com.google.android.exoplayer2.Player
import app.player.PluginLoader.Player as PlayerComponents
import tv.accedo.one.app.playback.VideoPlayerViewModel
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/**
 * Class to create playback flow.
 * Reports resumed and interrupted playback to the [VideoPlayerViewModel] according to the player and lifecycle state.
 *
 * @param lifecycleOwner Related LifecycleOwner
 */
class PlaybackFlow(
    val lifecycleOwner: LifecycleOwner,
    val viewModel: VideoPlayerViewModel,
    val player: PlayerComponents
) : VideoPlayer.VideoPlayerListener {

    companion object {
        /**
         * Delay in milliseconds before a requested status is reported; each new request restarts
         * it.
         */
        const val THROTTLE_TIMING = 1500L
        private const val UNKNOWN = 0
        private const val RESUMED = 1
        private const val INTERRUPTED = 2
    }

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Last reported status; it stays UNKNOWN until a player callback gets a report through, so
     * start/stop events are ignored before then.
     */
    private var currentStatus = UNKNOWN
    private var pendingStatus = UNKNOWN
    private var hasEnded = false
    /**
     * Captured when a status is requested, not when the runnable later runs.
     */
    private var pendingContentPositionSeconds: Int = 0

    private var runnable = Runnable {
        val status = pendingStatus
        // Nothing is sent when the pending status equals the last reported one.
        if (currentStatus != status) {
            currentStatus = status
            pendingStatus = UNKNOWN
            when (status) {
                RESUMED -> {
                    viewModel.sendPlaybackResume()
                }
                INTERRUPTED -> {
                    // Once set, hasEnded stays true for this instance, so every later interrupt
                    // goes to the at-end report.
                    if (hasEnded) {
                        viewModel.sendPlaybackInterruptAtEnd()
                    } else {
                        viewModel.sendPlaybackInterrupt(pendingContentPositionSeconds)
                    }
                }
            }
        }
    }

    private val lifecycleEventObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                player.videoPlayer.addListener(this)
            }
            Lifecycle.Event.ON_DESTROY -> {
                player.videoPlayer.removeListener(this)
            }
            Lifecycle.Event.ON_START -> {
                // Skipped while UNKNOWN, so a start before any report sends nothing.
                if (currentStatus != UNKNOWN) {
                    requestStatus(RESUMED)
                }
            }
            Lifecycle.Event.ON_STOP -> {
                if (currentStatus != UNKNOWN) {
                    requestStatus(INTERRUPTED)
                }
            }
            else -> {
                //ignore
            }
        }
    }

    init {
        lifecycleOwner.lifecycle.addObserver(lifecycleEventObserver)
    }

    /**
     * Example: play at 0 ms posts a resume for 1500 ms; a pause at 800 ms removes it and posts an
     * interrupt for 2300 ms, so only the interrupt can be reported.
     */
    private fun requestStatus(status: Int, throttle: Boolean = true) {
        pendingContentPositionSeconds = player.getStreamPositionSeconds(player.videoPlayer.currentPosition.toLong())
        // Set pending status
        pendingStatus = status
        // Clear any pending callback
        handler.removeCallbacks(runnable)
        if (throttle) {
            handler.postDelayed(runnable, THROTTLE_TIMING)
        } else {
            handler.post(runnable)
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        // Playback states: 3 ready, 4 ended
        if (playbackState == Player.STATE_READY && playWhenReady && currentStatus != RESUMED) {
            requestStatus(RESUMED)
        } else if (playbackState == Player.STATE_READY && !playWhenReady && currentStatus != INTERRUPTED) {
            requestStatus(INTERRUPTED)
        } else if (playbackState == Player.STATE_ENDED) {
            hasEnded = true
            // Sent without the delay, though it still shares the runnable and can be replaced by a
            // later request.
            requestStatus(INTERRUPTED, false)
        }
    }
}
