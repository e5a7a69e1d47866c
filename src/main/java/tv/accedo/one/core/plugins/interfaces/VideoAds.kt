/*
 * Defines the contract of an ads plugin. The player hands it a VideoPlayer with its configuration
 * and feeds it media metadata. The plugin then reports ad events and positions to every AdListener
 * in its listeners set, while PlayerProvider extensions are kept in a second set. The add and
 * remove helpers only mutate those sets, which the implementation supplies, so adding the same
 * listener twice has no further effect.
 */
package tv.accedo.one.core.plugins.interfaces

import android.content.Context
import android.view.View
import tv.accedo.one.core.model.config.S3Config

/**
 * An ads plugin: loaded by PluginLoader from the string resource `player_ads_<key>`, or built into
 * the player. It reports its ad breaks to its listeners.
 */
interface VideoAds {
    interface AdListener {
        fun onAdEvent(videoAds: VideoAds, event: AdEvent, adInfo: AdInfo)

        /**
         * Has an empty default body, so listeners that only need ad events may leave it out.
         */
        fun onAdPositionUpdate(position: Int) = Unit
    }

    enum class AdEvent { AD_START, AD_COMPLETE, AD_SKIPPED, AD_POD_START, AD_POD_COMPLETE }

    /**
     * Every field defaults to empty or zero, so an event can carry just the fields its ad system
     * supplies.
     */
    data class AdInfo(
        val adId: String = "",
        val title: String = "",
        val podType: String = "",
        val duration: Long = 0L,
        val cuePoints: List<Long> = emptyList(),
        val podId: String = "",
        val system: String = "",
        val creativeId: String = "",
    )

    data class MediaMetadata(
        val adId: String = "",
        val adCuePoints: List<Long> = emptyList(),
    )

    interface Factory {
        fun create(context: Context, properties: String): VideoAds
    }

    val name: String

    val listeners: MutableSet<AdListener>

    val extensions: MutableSet<PlayerProvider>

    fun addListener(listener: AdListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AdListener) {
        listeners.remove(listener)
    }

    fun addExtension(videoAdsExtension: PlayerProvider) {
        extensions.add(videoAdsExtension)
    }

    fun removeExtension(videoAdsExtension: PlayerProvider) {
        extensions.remove(videoAdsExtension)
    }

    suspend fun setMediaMetadata(metadata: MediaMetadata): Any?

    fun setVideoPlayer(videoPlayer: VideoPlayer, config: S3Config)

    val view: View?

    val isOverlayShowing: Boolean

    val isAdsBeingPlayed: Boolean
}
