/*
 * Reports when playback crosses configured percentage marks of the content duration. On a ready
 * state with playWhenReady set, a main-looper runnable evaluates progress every second. Each mark
 * fires the listener once and is then removed, while marks below the resume point are dropped
 * unfired. Polling stops once no marks remain or playback ends or goes idle.
 */
package tv.accedo.one.core.player

import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.Player
import app.player.PluginLoader.Player as PlayerComponents
import app.player.getStreamPositionSeconds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

class VideoCompletionHelper(
    private val player: PlayerComponents,
    listOfPercentages: List<Int>,
    private val resumePoint: Long = 0L
) : VideoPlayer.VideoPlayerListener {

    /**
     * Receives the current percent and the mark it crossed.
     */
    var listener: ((Float, Int) -> Unit)? = null

    /**
     * Ascending order lets marks be consumed lowest first. For example, 200 s of content resumed
     * at 60 s gives 30%, so mark 25 is dropped unfired and mark 50 fires at 100 s.
     */
    private val sortedListOfPercentages = listOfPercentages.sorted().toMutableList()

    val handler = Handler(Looper.getMainLooper())

    private val contentResumePercent: Float by lazy {
        player.getStreamPositionSeconds(resumePoint).toFloat() / contentDurationSeconds * 100
    }

    private val contentDurationSeconds: Int by lazy {
        player.getStreamPositionSeconds(player.videoPlayer.duration.toLong())
    }

    // Re-evaluates completion every second while posted.
    private val runnable = object : Runnable {
        override fun run() {
            evaluateCompletion()
            handler.postDelayed(this, 1000)
        }
    }

    private fun evaluateCompletion() {
        // This check comes before the lazy duration and resume values are first read, so they are
        // never computed from a duration of 1 or less.
        if (player.videoPlayer.duration <= 1) return
        if (sortedListOfPercentages.isEmpty()) return

        val current =
            player.getStreamPositionSeconds(player.videoPlayer.currentPosition.toLong()).toFloat()
        val percent = (current / contentDurationSeconds) * 100

        with(sortedListOfPercentages.iterator()) {
            while (hasNext()) {
                next().let { percentage ->
                    if (contentResumePercent > percentage) {
                        remove()
                    } else if (percent >= percentage) {
                        listener?.invoke(percent, percentage)
                        remove()
                    }

                    if (sortedListOfPercentages.isEmpty()) {
                        stopReporting()
                    }
                }
            }
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            6 -> {
                evaluateCompletion()
            }
            // Polling stops first, then one last evaluation catches marks reached at the end.
            Player.STATE_ENDED, Player.STATE_IDLE -> {
                stopReporting()
                evaluateCompletion()
            }
            Player.STATE_READY -> {
                if (playWhenReady && sortedListOfPercentages.isNotEmpty()) {
                    runnable.run()
                }
            }
        }
    }

    fun stopReporting() {
        handler.removeCallbacks(runnable)
    }
}
