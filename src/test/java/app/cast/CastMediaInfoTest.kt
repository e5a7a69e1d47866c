/*
 * Logs a stub user in and loads an episode's playback descriptor from the stub backend. It then
 * checks the Cast MediaInfo built from it: the content id, the buffered stream type, TV-show
 * metadata with the title and episode number, the user's access token in the custom data, and
 * subtitles turned off.
 */
package app.cast

import app.api.NetworkResult
import app.repository.BackendGraph
import app.repository.getPlaybackDescriptorWithContentItem
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CastMediaInfoTest {
    private val graph = BackendGraph()

    @After
    fun tearDown() = graph.stop()

    @Test
    fun anEpisodeIsSentToTheReceiverWithItsSeriesAndTheUsersToken() = runBlocking {
        // Logging in first gives the user data store the access token that the custom data is
        // compared with.
        graph.authRepository.login(mapOf("email" to JsonPrimitive("alice@example.com"), "password" to JsonPrimitive("farm-alice-1")))
        // If the lookup returns anything other than Success, the cast fails the test with
        // ClassCastException.
        val item = (graph.contentRepository.getPlaybackDescriptorWithContentItem(
            graph.playbackRepository, "e-harvest-diaries-1-2", "item", null,
        ) as NetworkResult.Success).data

        val info = item.buildMediaInfo(graph.app, graph.userDataStore.user, false)

        assertEquals("e-harvest-diaries-1-2", info.contentId)
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, info.streamType)
        // If the metadata is missing, !! makes the test fail at this line.
        val metadata = info.metadata!!
        assertEquals(MediaMetadata.MEDIA_TYPE_TV_SHOW, metadata.mediaType)
        assertEquals(item.contentItem.title, metadata.getString(MediaMetadata.KEY_TITLE))
        assertEquals(item.contentItem.episodeNumber, metadata.getInt(MediaMetadata.KEY_EPISODE_NUMBER))
        val account = info.customData!!.getJSONObject("account")
        assertEquals(graph.userDataStore.user.accessToken, account.getString("token"))
        // No subtitle language chosen: the receiver shows none.
        assertFalse(info.customData!!.getJSONObject("textTrack").getBoolean("showSubtitle"))
        // Cast needs Play services, which Robolectric does not have.
        assertFalse(graph.app.isCastAvailable())
    }
}
