/*
 * Keeps the playing item in the TV Watch Next row. The feature's properties are read once at
 * construction; launch observes progress and end of playback only when the feature is enabled and
 * the device is a TV. Each progress update may upsert the item with its position, and the end
 * removes it by an id built from the configured template.
 */
package tv.accedo.one.app.playback.features

import androidx.lifecycle.LifecycleOwner
import app.extensions.ViewUtils
import app.repository.ConfigRepository
import tv.accedo.one.app.playback.PlaybackProgress
import tv.accedo.one.app.playback.VideoPlayerViewModel
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.config.WatchNext as WatchNextConfig
import videoplayer.ContentMapper

/**
 * The TV "Watch Next" row feature: while an item plays on a TV device with an enabled
 * `watchNext` feature, it is kept in the row through [WatchNextManager] with its position, and
 * removed once it has played to the end.
 */
class WatchNext(
    private val configRepository: ConfigRepository,
    private val lifecycleOwner: LifecycleOwner,
    private val viewModel: VideoPlayerViewModel,
    private val playbackProgress: PlaybackProgress,
) {
    /**
     * A snapshot at construction: later config changes are not seen by this instance.
     */
    private val properties: WatchNextConfig.Properties? =
        configRepository.getS3ConfigOrDefault().features.watchNext.firstOrNull { it.enabled }?.properties

    fun launch() {
        if (properties == null || !ViewUtils.isTvDevice(viewModel.appContext)) return
        // Both observers follow lifecycleOwner, so updates stop with it.
        playbackProgress.progress.observe(lifecycleOwner) { position -> update(position) }
        playbackProgress.ended.observe(lifecycleOwner) { ended -> if (ended) remove() }
    }

    private fun update(position: Long) {
        val videoPlayer = playbackProgress.player.videoPlayer
        val item = viewModel.descriptor.value ?: return
        // Live streams are never added; whether a position is worth adding is left to
        // WatchNextManager.
        if (videoPlayer.isLive) return
        val duration = videoPlayer.duration.toLong()
        if (!WatchNextManager.shouldAddToWatchNext(position, duration)) return
        WatchNextManager.upsertWatchNext(
            viewModel.appContext,
            DefaultBindingElement + ContentMapper.toContentItem(item),
            configRepository.getS3ConfigOrDefault(),
            duration.toInt(),
            position.toInt(),
        )
    }

    private fun remove() {
        val item = viewModel.descriptor.value ?: return
        // The row id is the itemId template evaluated against the item's context, so it has to
        // match the id used when the item was added.
        val id = (DefaultBindingElement + ContentMapper.toContentItem(item)).evaluate(properties?.itemId ?: return)
        WatchNextManager.removeFromWatchNext(viewModel.appContext, id)
    }
}
