/*
 * Declares the contract for a Brightcove ad loader built on VideoAds, created for a given
 * VideoPlayer through Factory.
 */
package tv.accedo.one.player.brightcove

import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.plugins.interfaces.PlayerProvider
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

interface OneBrightcoveImaLoader : VideoAds {
    interface Factory {
        fun create(videoPlayer: VideoPlayer): OneBrightcoveImaLoader
    }

    /**
     * These four overrides forward to the VideoAds default implementations, so implementers need
     * not write them.
     */
    override fun addListener(listener: VideoAds.AdListener) = super.addListener(listener)
    override fun removeListener(listener: VideoAds.AdListener) = super.removeListener(listener)
    override fun addExtension(videoAdsExtension: PlayerProvider) = super.addExtension(videoAdsExtension)
    override fun removeExtension(videoAdsExtension: PlayerProvider) = super.removeExtension(videoAdsExtension)

    /**
     * Redeclared without a body, so each implementation must supply it.
     */
    override suspend fun setMediaMetadata(metadata: VideoAds.MediaMetadata): Any?
    fun setupVastMap(vastMap: String)

    override fun setVideoPlayer(videoPlayer: VideoPlayer, config: S3Config)
}
