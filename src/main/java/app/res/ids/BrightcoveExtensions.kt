/*
 * Adapts Brightcove and ExoPlayer types for playback. It builds a Brightcove Video from a stream
 * description, turns callback-based catalog lookups into suspending calls, reads the current
 * timeline window and classifies error events. Each lookup suspends until its listener fires, then
 * resumes with the video or null. If no callback arrives within 30 seconds, the lookup throws
 * instead.
 */
package app.res.ids

import app.extensions.ResumeOnceContinuation
import com.brightcove.player.edge.Catalog
import com.brightcove.player.edge.CatalogError
import com.brightcove.player.edge.OfflineCallback
import com.brightcove.player.edge.OfflineCatalog
import com.brightcove.player.edge.VideoListener
import com.brightcove.player.event.Event
import com.brightcove.player.model.DeliveryType
import com.brightcove.player.model.Source
import com.brightcove.player.model.SourceCollection
import com.brightcove.player.model.Video
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlinx.coroutines.withTimeout
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.VideoStream
import logging.Logger

/**
 * Generates a brightcove video object from a VideoStream and a ContentItem.
 */
fun VideoStream.toBrightcoveVideo(contentItem: ContentItem?): Video {
    // Stream type is checked before container, so a DASH stream in an MP4 container maps to DASH.
    // MP4 applies only when the stream is neither DASH nor HLS.
    val type = when {
        streamType == VideoStream.StreamType.DASH -> DeliveryType.DASH
        streamType == VideoStream.StreamType.HLS -> DeliveryType.HLS
        containerType == VideoStream.ContainerType.MP4 -> DeliveryType.MP4
        else -> DeliveryType.UNKNOWN
    }
    // Only the first Widevine entry is used. Without one, the video is built from url and type
    // alone and carries no DRM properties.
    val video = drms.firstOrNull { it.type == "WIDEVINE" }
        ?.let { drm ->
            val source = Source(url, type)
            source.properties["key_systems"] = mapOf("com.widevine.alpha" to mapOf("license_url" to drm.licenseUrl))
            val sourceCollection = setOf(SourceCollection(source, type))
            // Header names become keys. If two headers share a name, the later value overwrites
            // the earlier one.
            val tokenHeaders = drm.licenseTokenHeaders.associateByTo(HashMap(), { it.name }, { it.value })
            Video(
                hashMapOf(
                    "projectionFormat" to Video.ProjectionFormat.NORMAL,
                    "widevineHeaders" to tokenHeaders,
                    "odrmPlaybackAllowed" to true,
                ),
                sourceCollection,
                ArrayList()
            )
        }
        ?: Video.createVideo(url, type)

    // These fields are written on both construction paths, so the DRM video gets them too. With a
    // null contentItem, each is put as null.
    with(video.properties) {
        put(Video.Fields.ID, contentItem?.id)
        put(Video.Fields.NAME, contentItem?.title)
        put(Video.Fields.DESCRIPTION, contentItem?.description)
    }

    return video
}

suspend fun Catalog.findVideoById(id: String): Video? {
    // withTimeout throws TimeoutCancellationException after 30000 ms rather than returning null,
    // so a catalog that never answers surfaces as an exception.
    return withTimeout(30_000) {
        suspendCancellableCoroutine { continuation ->
            val resumeOnce = ResumeOnceContinuation(continuation)
            findVideoByID(id, object : VideoListener() {
                override fun onVideo(video: Video?) {
                    resumeOnce.resume(video)
                }

                override fun onError(errors: List<CatalogError>) {
                    super.onError(errors)
                    // Catalog errors do not raise an exception; the caller just gets null.
                    resumeOnce.resume(null)
                }
            })
        }
    }
}

suspend fun OfflineCatalog.findOfflineVideoById(id: String): Video? {
    return withTimeout(30_000) {
        suspendCancellableCoroutine { continuation ->
            val resumeOnce = ResumeOnceContinuation(continuation)
            findOfflineVideoById(id, object : OfflineCallback<Video?> {
                override fun onSuccess(video: Video?) {
                    // A stored video that is not an offline copy is treated as not found.
                    if (video != null && video.isOfflineCopy) {
                        resumeOnce.resume(video)
                    } else {
                        resumeOnce.resume(null)
                    }
                }

                override fun onFailure(e: Throwable) {
                    Logger.instance.error(e)
                    // The failure is logged and then reported as a missing video.
                    resumeOnce.resume(null)
                }
            })
        }
    }
}

val Player.currentWindow: Timeline.Window?
    get() {
        // An empty timeline has no window at currentMediaItemIndex, so null is returned before
        // getWindow is called.
        if (currentTimeline.isEmpty) return null
        return currentTimeline.getWindow(currentMediaItemIndex, Timeline.Window())
    }


/**
 * Checks if an [Event] is a StreamError Event
 *
 * @return true if stream error
 */
fun Event.isStreamError(): Boolean {
    if (type != "error") return false

    // Only an ExoPlaybackException with the behind-live-window code counts. Any other error
    // object, or a missing one, gives false.
    return when (val error = properties["error"]) {
        is ExoPlaybackException -> error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW
        else -> false
    }
}

/**
 * Checks if an [Event] is a GEO blocked Event
 *
 * @return true if geo blocked
 */
fun Event.isGeoBlocked(): Boolean {
    if (type != "error") return false

    // Both snake_case and camelCase key pairs are checked. Because && binds tighter than ||,
    // either pair matching both values is enough.
    return properties["error_code"] == "ACCESS_DENIED" && properties["error_subcode"] == "CLIENT_GEO"
            || properties["errorCode"] == "ACCESS_DENIED" && properties["errorSubcode"] == "CLIENT_GEO"
}
