/*
 * Applies pinch-to-zoom to the player's view through scaleX and scaleY, clamped between 1 and the
 * player's maximum. At construction it registers as a listener on every given ad source. When an
 * ad pod starts, the view returns to unscaled, and when the pod completes, the user's zoom is
 * restored. Gestures are refused while any ad plays.
 */
package tv.accedo.one.playercontrols.one

import android.view.ScaleGestureDetector
import android.view.View
import app.extensions.isAnyAdsBeingPlayed
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/**
 * [ScaleGestureDetector.OnScaleGestureListener] implementation to handle video pinch to zoom.
 */
class ScaleGestureListener(
    private val player: VideoPlayer,
    private val videoAds: List<VideoAds>,
) : ScaleGestureDetector.SimpleOnScaleGestureListener(),
    VideoAds.AdListener {

    private val view: View = player.view
    private var scaleFactor = 1f
    private val minScaleFactor = 1f
    private val maxScaleFactor
        get() = player.maxScaleFactor

    init {
        videoAds.forEach { it.addListener(this) }
    }

    override fun onAdEvent(videoAds: VideoAds, event: VideoAds.AdEvent, adInfo: VideoAds.AdInfo) {
        when (event) {
            VideoAds.AdEvent.AD_POD_START -> view.run { scaleX = minScaleFactor; scaleY = minScaleFactor }
            // scaleFactor keeps the user's zoom across the pod, so it is reapplied here.
            VideoAds.AdEvent.AD_POD_COMPLETE -> view.run { scaleX = scaleFactor; scaleY = scaleFactor }
            else -> {}
        }
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        if (videoAds.isAnyAdsBeingPlayed()) return true

        // Adds this event's relative change, so a detector factor of 1.1 on a current 1.5 gives
        // 1.6 before clamping.
        scaleFactor += detector.scaleFactor - 1
        scaleFactor = scaleFactor.coerceIn(minScaleFactor, maxScaleFactor)

        scaleFactor.let {
            view.scaleX = it
            view.scaleY = it
        }
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        return !videoAds.isAnyAdsBeingPlayed()
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
    }
}
