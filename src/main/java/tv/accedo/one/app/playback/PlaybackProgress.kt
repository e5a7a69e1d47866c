package tv.accedo.one.app.playback

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.player.PluginLoader
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/**
 * A helper class that provides live data objects to observe playback progress and state.
 *
 * @param player the player that's progress is being tracked
 * @param intervalMillis the interval in milliseconds at which the progress should be reported (default is 1000ms)
 */
class PlaybackProgress(
        val player: PluginLoader.Player,
        val intervalMillis: Long = 1000L
) : VideoPlayer.VideoPlayerListener {

    private val _progress = MutableLiveData<Long>()
    private val _timestamp = MutableLiveData<Long>()
    private val _ended = MutableLiveData<Boolean>(false)

    /**
     * Live data that emits the progress in milliseconds.
     */
    val progress: LiveData<Long> = _progress

    /**
     * Live data that emits the current unix timestamp of the playback in milliseconds.
     */
    val timestamp: LiveData<Long> = _timestamp

    /**
     * Live data that emits if the playback has ended.
     */
    val ended: LiveData<Boolean> = _ended

    /**
     * Progress is always polled on the main thread, which allows LiveData to be updated from the
     * runnable.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val progressRunnable = object : Runnable {
        override fun run() {
            reportProgress()
            // The runnable reschedules itself, so polling continues until stop() or release()
            // removes it.
            handler.postDelayed(this, intervalMillis)
        }
    }

    /**
     * The listener is added here and removed by release().
     */
    init {
        player.videoPlayer.addListener(this)
    }

    /**
     * Stops polling and listening to the player, once the screen that owns this is destroyed.
     */
    fun release() {
        handler.removeCallbacks(progressRunnable)
        player.videoPlayer.removeListener(this)
    }

    private fun reportProgress() {
        player.videoPlayer.currentPosition.toLong().let { position ->
            if (_progress.value != position) {
                _progress.setValue(position)
            }
        }
        player.videoPlayer.currentUnixTimeMs.let { position ->
            if (_timestamp.value != position) {
                _timestamp.setValue(position)
            }
        }
    }

    private fun start() {
        // Any pending run is removed first, so repeated start() calls never create two polling
        // loops.
        handler.removeCallbacks(progressRunnable)
        progressRunnable.run()
    }

    private fun stop() {
        handler.removeCallbacks(progressRunnable)
        // One last report so observers see the position where polling stopped.
        reportProgress()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            4 -> {
                // ended is set before the final report and is never reset to false here.
                _ended.setValue(true)
                stop()
            }
            3 -> {
                // In state 3, polling runs only while playWhenReady is true.
                if (playWhenReady == true) {
                    start()
                } else {
                    stop()
                }
            }
            2 -> stop()
            6 -> start()
        }
    }
}
