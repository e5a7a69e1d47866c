/*
 * Connects Brightcove's Google IMA client-side ad playback to the app's VideoAds listeners.
 * setupVastMap registers handlers on the player's event emitter, answers the ad-request event with
 * one request built from the tag URL, and then builds the IMA component with ad rules on. Each
 * handler pulls the IMA AdEvent out of the Brightcove event, derives pod flags and an AdInfo, and
 * passes them to a report method. The start, complete and skip report methods notify every
 * listener and set or clear adsBeingPlayed, which backs both isOverlayShowing and
 * isAdsBeingPlayed. Errors go only to adErrorListener.
 */
package tv.accedo.one.player.brightcove.imacsai

import android.view.View

import com.brightcove.ima.GoogleIMAComponent
import com.brightcove.player.event.Event
import com.brightcove.player.view.BrightcoveVideoView
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory

import app.extensions.clearFocusWithinRoot

import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.plugins.interfaces.PlayerProvider
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer
import tv.accedo.one.player.brightcove.OneBrightcoveImaLoader

import timber.log.Timber

class OneBrightcoveImaCsai(private val videoPlayer: VideoPlayer) : OneBrightcoveImaLoader {
    override val name: String
        get() = "Google IMA client-side for Brightcove"
    override val listeners: MutableSet<VideoAds.AdListener> = mutableSetOf()
    override val extensions: MutableSet<PlayerProvider> = mutableSetOf()
    override fun setVideoPlayer(player: VideoPlayer, s3Config: S3Config) {}
    override suspend fun setMediaMetadata(mediaMetadata: VideoAds.MediaMetadata) {}

    private var adsBeingPlayed = false
    var adEventListener: AdEvent.AdEventListener? = null
    var adErrorListener: AdErrorEvent.AdErrorListener? = null

    /**
     * Converts the pod's maximum duration from seconds to milliseconds, so 30.5 becomes 30500. A
     * null event, ad or pod info gives 0.
     */
    private fun AdEvent?.getAdDuration(): Long {
        return ((this?.ad?.adPodInfo?.maxDuration ?: 0.0) * 1000).toLong()
    }

    private fun AdEvent?.getAdInfo(): VideoAds.AdInfo {
        return this?.ad.toAdInfo()
    }

    private fun AdEvent?.isAdPod(): Boolean {
        // A null event or missing pod info counts as zero ads, so it gives false.
        return (this?.ad?.adPodInfo?.totalAds ?: 0) > 0
    }

    private fun AdEvent?.isFirstInPod(): Boolean {
        return (this?.ad?.adPodInfo?.adPosition ?: 0) == 1
    }

    /**
     * True when the position equals the pod size, as with ad 3 of 3. With no pod info, 0 is
     * compared to null, which gives false.
     */
    private fun AdEvent?.isLastInPod(): Boolean {
        val adPodInfo = this?.ad?.adPodInfo
        return (this?.ad?.adPodInfo?.adPosition ?: 0) == adPodInfo?.totalAds
    }

    /**
     * Each listener gets AD_COMPLETE first, then AD_POD_COMPLETE after the last ad of a pod. The
     * pod event uses a copy of the ad's info with the pod duration and no cue points. The flag is
     * cleared only after every listener has been told.
     */
    private fun reportAdCompleted(isAdPod: Boolean, isLastInPod: Boolean, adInfo: VideoAds.AdInfo, adPodDuration: Long) {
        listeners.forEach {
            it.onAdEvent(this, VideoAds.AdEvent.AD_COMPLETE, adInfo)
            if (isAdPod && isLastInPod) {
                val adPodInfo = adInfo.copy(duration = adPodDuration, cuePoints = emptyList())
                it.onAdEvent(this, VideoAds.AdEvent.AD_POD_COMPLETE, adPodInfo)
            }
        }
        adsBeingPlayed = false
    }

    private fun reportAdError(e: AdErrorEvent) {
        adErrorListener?.onAdError(e)
    }

    private fun reportAdSkipped(adInfo: VideoAds.AdInfo) {
        listeners.forEach {
            it.onAdEvent(this, VideoAds.AdEvent.AD_SKIPPED, adInfo)
        }
        adsBeingPlayed = false
    }

    /**
     * The order is the reverse of completion: AD_POD_START goes before AD_START for the first ad
     * of a pod. After the listeners are told, the ad flag is set and focus is cleared inside the
     * player's view.
     */
    private fun reportAdStart(isAdPod: Boolean, isFirstInPod: Boolean, adInfo: VideoAds.AdInfo, adPodDuration: Long) {
        listeners.forEach {
            if (isAdPod && isFirstInPod) {
                val adPodInfo = adInfo.copy(duration = adPodDuration, cuePoints = emptyList())
                it.onAdEvent(this, VideoAds.AdEvent.AD_POD_START, adPodInfo)
            }
            it.onAdEvent(this, VideoAds.AdEvent.AD_START, adInfo)
        }
        adsBeingPlayed = true
        videoPlayer?.view?.findFocus()?.clearFocusWithinRoot()
    }

    /**
     * A null ad gives a default AdInfo. A podIndex of 0 maps to pre-roll, -1 to post-roll, and any
     * other index to mid-roll. Missing pod info maps to other. Duration is converted from seconds
     * to milliseconds.
     */
    private fun com.google.ads.interactivemedia.v3.api.Ad?.toAdInfo(): VideoAds.AdInfo {
        return if (this == null) {
            VideoAds.AdInfo()
        } else {
            VideoAds.AdInfo(
                adId = adId ?: "",
                title = title ?: "",
                podType = when {
                    adPodInfo == null -> "other"
                    adPodInfo.podIndex == 0 -> "pre-roll"
                    adPodInfo.podIndex == -1 -> "post-roll"
                    else -> "mid-roll"
                },
                duration = ((this.duration * 1000).toLong())
            )
        }
    }

    override val view: View?
        get() = null
    override val isOverlayShowing: Boolean
        get() = adsBeingPlayed
    override val isAdsBeingPlayed: Boolean
        get() = adsBeingPlayed

    companion object {
        @JvmField
        val FACTORY: OneBrightcoveImaLoader.Factory = object : OneBrightcoveImaLoader.Factory {
            override fun create(videoPlayer: VideoPlayer): OneBrightcoveImaLoader {
                return OneBrightcoveImaCsai(videoPlayer)
            }
        }
    }

    /**
     * Returns without registering anything if the player is not a BrightcoveVideoView, the tag URL
     * is blank, or the emitter is null.
     */
    override fun setupVastMap(addTagUrl: String) {
        Timber.i("setupImaCsai on player: $videoPlayer url: $addTagUrl")
        if (videoPlayer !is BrightcoveVideoView) {
            Timber.w("videoPlayer is not a BrightcoveVideoView, cancelling setup")
            return
        }
        if (addTagUrl.isBlank()) {
            Timber.w("addTagUrl is blank, cancelling setup.")
            return
        }
        val eventEmitter = videoPlayer.eventEmitter ?: return
        val imaSdkFactory = ImaSdkFactory.getInstance()

        eventEmitter.on("adStarted") { event: Event? ->
            val adEvent = event?.properties?.get("adEvent") as? AdEvent
            reportAdStart(adEvent.isAdPod(), adEvent.isFirstInPod(), adEvent.getAdInfo(), adEvent.getAdDuration())
        }
        eventEmitter.on("adCompleted") { event: Event? ->
            val adEvent = event?.properties?.get("adEvent") as? AdEvent

            reportAdCompleted(adEvent.isAdPod(), adEvent.isLastInPod(), adEvent.getAdInfo(), adEvent.getAdDuration())
        }
        // If the event carries no AdError, a PLAY/UNKNOWN_ERROR error is made instead. Either
        // error is wrapped in an AdErrorEvent whose user request context is a new object.
        eventEmitter.on("adError") { event: Event? ->
            val error = event?.properties?.get("error") as? AdError ?: AdError(AdError.AdErrorType.PLAY,
                AdError.AdErrorCode.UNKNOWN_ERROR, "Unknown error")
            reportAdError(
                object : AdErrorEvent {
                    override fun getError() = (error)

                    override fun getUserRequestContext(): Any {
                        return Any()
                    }
                }
            )
        }
        // A skip is reported only when the original event has skipCuePoints set to true. Any other
        // resume reports nothing and leaves adsBeingPlayed unchanged.
        eventEmitter.on("willResumeContent") { event: Event? ->
            Timber.d("Brightcove AdEvent.AdEventType.SKIPPED")
            val parentEvent = event?.properties?.get("original") as? Event
            if (parentEvent?.properties?.get("skipCuePoints") == true) {
                val adEvent = event?.properties?.get("adEvent")
                reportAdSkipped((adEvent as? AdEvent).getAdInfo())
            }
        }
        // Answers the request with a one-item list under "adsRequests" holding the tag URL.
        // respond hands the event back so the emitter can go on.
        eventEmitter.on("adsRequestForVideo") { event ->
            val adsRequest = imaSdkFactory.createAdsRequest()
            adsRequest.adTagUrl = addTagUrl
            val listOfAdRequests = arrayListOf<AdsRequest>(adsRequest)
            event.properties.put("adsRequests", listOfAdRequests)
            eventEmitter.respond(event)
        }

        // Create a Google IMA component.
        GoogleIMAComponent.Builder(videoPlayer, eventEmitter)
            .setUseAdRules(true)
            .build()
    }
}
