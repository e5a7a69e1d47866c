/*
 * Records the last seek from player state callbacks. State 5 marks the start and saves the
 * position; state 6 marks completion, saves the landing position and derives the direction.
 * Callers read the public fields, and hasCompletedSeek is only ever set to true within this class.
 */
package tv.accedo.one.core.player

import tv.accedo.one.core.plugins.interfaces.VideoPlayer

class VideoSeekHelper(val player: VideoPlayer) : VideoPlayer.VideoPlayerListener {
    var isCurrentlySeeking = false
    var lastSeekFrom: Long = 0L
    var lastSeekTo: Long = 0L
    var lastSeekDirection: Int = SEEK_DIRECTION_UNKNOWN
    var hasCompletedSeek = false

    companion object {
        const val SEEK_DIRECTION_UNKNOWN = 0
        const val SEEK_DIRECTION_FORWARD = 1
        const val SEEK_DIRECTION_BACKWARD = -1
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            // Event.onSeekStart
            5 -> {
                isCurrentlySeeking = true
                lastSeekFrom = player.currentPosition.toLong()
                lastSeekTo = 0L
                lastSeekDirection = SEEK_DIRECTION_UNKNOWN
            }

            // Event.onSeekCompletion
            6 -> {
                isCurrentlySeeking = false
                // For example, a seek from 30000 to 12000 gives -18000, so the direction is
                // backward. An unchanged position leaves the direction unknown.
                val seekDelta = player.currentPosition - lastSeekFrom
                lastSeekTo = player.currentPosition.toLong()
                lastSeekDirection = when {
                    seekDelta < 0 -> SEEK_DIRECTION_BACKWARD
                    seekDelta > 0 -> SEEK_DIRECTION_FORWARD
                    else -> SEEK_DIRECTION_UNKNOWN
                }
                hasCompletedSeek = true
            }
            else -> Unit
        }
    }
}
