/*
 * Checks the conversion of a VideoStream into a Brightcove video and the classification of player
 * error events. A DRM entry becomes a key_systems source property, keyed by key system and holding
 * the license URL. The stream type picks the delivery type, while an HTTP stream takes it from the
 * container type. The item's id and title become the video's id and name, and a null item still
 * yields a video. An event counts as a stream error only when its type is "error", and as
 * geo-blocked only when it carries the errorCode and errorSubcode keys.
 */
package app.res.ids

import com.brightcove.player.event.Event
import com.brightcove.player.model.DeliveryType
import com.google.android.exoplayer2.ExoPlaybackException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.VideoStream

@RunWith(RobolectricTestRunner::class)
class BrightcoveExtensionsTest {

    @Test
    fun widevineStreamBecomesProtectedVideoOfTheItem() {
        val stream = VideoStream(
            url = "http://127.0.0.1/streams/1/manifest.mpd",
            streamType = VideoStream.StreamType.HLS,
            containerType = VideoStream.ContainerType.MP4,
            drms = listOf(VideoStream.Drm("WIDEVINE", licenseUrl = "http://127.0.0.1/license")),
        )
        val video = stream.toBrightcoveVideo(ContentItem(mapOf("id" to "m1", "title" to "Movie")))

        val source = video.firstSource
        assertEquals(DeliveryType.HLS, source.deliveryType)
        // The DRM name WIDEVINE is turned into the key system key that the player expects, with
        // the license URL nested beneath it.
        assertEquals(mapOf("com.widevine.alpha" to mapOf("license_url" to "http://127.0.0.1/license")), source.properties["key_systems"])
        assertEquals("m1", video.id)
        assertEquals("Movie", video.name)
    }

    @Test
    fun clearStreamFallsBackToContainerType() {
        val stream = VideoStream(url = "http://127.0.0.1/v.mp4", streamType = VideoStream.StreamType.HTTP, containerType = VideoStream.ContainerType.MP4)
        val video = stream.toBrightcoveVideo(null)

        assertEquals(DeliveryType.MP4, video.firstSource.deliveryType)
        assertEquals(null, video.properties["key_systems"])
    }

    @Test
    fun errorEventsAreToldApart() {
        val behindLiveWindow = ExoPlaybackException.createForSource(java.io.IOException(), 1002)
        assertTrue(Event("error", mutableMapOf<String, Any>("error" to behindLiveWindow)).isStreamError())
        // The same error object is used in both events, so only the event type decides the result.
        assertFalse(Event("didPlay", mutableMapOf<String, Any>("error" to behindLiveWindow)).isStreamError())
        assertTrue(Event("error", mutableMapOf<String, Any>("errorCode" to "ACCESS_DENIED", "errorSubcode" to "CLIENT_GEO")).isGeoBlocked())
        // The key spelled error_code is not recognised, and no subcode is given, so this event is
        // not geo-blocked.
        assertFalse(Event("error", mutableMapOf<String, Any>("error_code" to "ACCESS_DENIED")).isGeoBlocked())
    }
}
