/*
 * Reports playback progress to the view model each time the shared progress LiveData changes,
 * provided watch history is enabled in the config and the stream is not live. observeProgress ties
 * the observer to the given lifecycle owner. saveProgress can also be called on its own and runs
 * every check again.
 */
package tv.accedo.one.app.playback.features

import androidx.lifecycle.LifecycleOwner
import app.extensions.buildPlayerInfo
import app.extensions.hasEnabledWatchHistory
import app.player.getStreamPositionSeconds
import app.repository.ConfigRepository
import tv.accedo.one.app.playback.PlaybackProgress
import tv.accedo.one.app.playback.VideoPlayerViewModel
import tv.accedo.one.core.model.config.WatchHistory

class WatchHistoryTracker(
    private val configRepository: ConfigRepository,
    private val lifecycleOwner: LifecycleOwner,
    private val viewModel: VideoPlayerViewModel,
    private val playbackProgress: PlaybackProgress,
) {
    private val historyProperties: WatchHistory.Properties? =
        configRepository.getS3ConfigOrDefault().features.watchHistory.firstOrNull { it.enabled }?.properties

    fun canTrackProgress(): Boolean {
        return isWatchHistoryEnabled() && playbackProgress.player.videoPlayer.isLive.not()
    }

    fun isWatchHistoryEnabled(): Boolean {
        return configRepository.getS3ConfigOrDefault().hasEnabledWatchHistory()
    }

    fun observeProgress() {
        if (isWatchHistoryEnabled()) {
            // Each call adds another observer, so calling it twice sends each progress update
            // twice; the observers stop with the lifecycle owner.
            playbackProgress.progress.observe(lifecycleOwner) { saveProgress() }
        }
    }

    fun saveProgress() {
        if (canTrackProgress().not()) return

        // Nothing is sent once playback has ended; a null ended value counts as not ended.
        if (playbackProgress.ended.value != true) {
            val player = playbackProgress.player

            // Position and duration both pass through the player's getStreamPositionSeconds, so
            // both values are reported in the same units.
            val position = player.getStreamPositionSeconds(player.videoPlayer.currentPosition.toLong())
            val duration = player.getStreamPositionSeconds(player.videoPlayer.duration.toLong())

            // The event comes from the current descriptor and is null when no descriptor is loaded
            // or it defines no progress event.
            val progressEvent = viewModel.descriptor.value?.events?.contentPlaybackProgress
            val playerInfo = player.videoPlayer.buildPlayerInfo(configRepository.getS3ConfigOrDefault())
            viewModel.sendPlaybackProgress(position, duration, progressEvent, playerInfo)
        }
    }
}
