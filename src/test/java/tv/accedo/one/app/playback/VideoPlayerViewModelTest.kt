/*
 * Tests the video player view model on its own against a fresh backend graph. An item's descriptor
 * is fetched, and its progress is saved both to user data and as a beacon. An item that needs a
 * subscription must yield an entitlement error. viewModel builds each instance with a null fifth
 * argument and the beacon repository held in a field, so the test can read back the beacons the
 * view model queued.
 */
package tv.accedo.one.app.playback

import app.player.PluginLoader
import app.repository.BackendGraph
import app.repository.BeaconRepository
import app.secure.SecureFileStorage
import app.userdata.PreferencesDataStore
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tk.ElementFactory.create
import tk.ElementFactory.createContext
import tv.accedo.one.core.network.NetworkErrorCodes
import tv.accedo.one.player.brightcove.OneBrightcovePlayerView

@RunWith(RobolectricTestRunner::class)
class VideoPlayerViewModelTest {
    private val graph = BackendGraph()

    @After
    fun tearDown() = graph.stop()

    /**
     * Declared after graph because property initialisers run in order, and this one reads the
     * graph's user data store and app.
     */
    private val beacons = BeaconRepository(graph.userDataStore, SecureFileStorage(graph.app))

    private fun viewModel() = VideoPlayerViewModel(
        graph.app, graph.playbackRepository, graph.contentRepository, graph.userDataStore, null, beacons,
    )

    @Test
    fun playsAnItemFromTheBackendAndSavesItsProgress() {
        runBlocking {
            graph.authRepository.login(mapOf("email" to JsonPrimitive("alice@example.com"), "password" to JsonPrimitive("farm-alice-1")))
            // Any config load already under way is joined before the forced refresh, so the plugin
            // loader below reads the refreshed config.
            graph.configRepository.getJob()?.join()
            graph.configRepository.refreshConfig()
        }
        val loader = PluginLoader(
            graph.app, graph.configRepository, graph.contentRepository, graph.playbackRepository,
            PreferencesDataStore(graph.app), Provider { System.currentTimeMillis() },
        )
        val player = loader.createPlayer(graph.app, null)
        // A player view of the expected type confirms that the config names the player plugin.
        // This player is not handed to the view model.
        assertTrue(player!!.videoPlayer is OneBrightcovePlayerView)

        val viewModel = viewModel()
        viewModel.setVideo("v-corn-harvest", "item", null)
        awaitMain { viewModel.descriptor.value != null }
        val item = viewModel.descriptor.value!!
        assertEquals("v-corn-harvest", item.contentItem.id)
        assertTrue(item.playbackInfo.videoStreams.first().url.endsWith("/streams/v-corn-harvest/silence.wav"))

        runBlocking {
            // join waits for the send to finish before the stored progress of 300 seconds is read
            // back.
            val player = createContext(create("player", mapOf("position" to 300)))
            viewModel.sendPlaybackProgress(300, item.markers.end, item.events?.contentPlaybackProgress, player).join()
            assertEquals(300, graph.userDataStore.getPlaybackProgress("v-corn-harvest")!!.seconds)
        }
        // The descriptor's progress event, bound to the player, is queued as a beacon for the backend.
        assertEquals("300", beacons.getRecentBeacons(10).single().payload["progress"])
    }

    @Test
    fun anItemThatNeedsASubscriptionReportsEntitlementRequired() {
        val viewModel = viewModel()
        viewModel.setVideo("v-drone-scouting", "item", null)
        awaitMain { viewModel.error.value != null }
        assertEquals(NetworkErrorCodes.ENTITLEMENT_REQUIRED, viewModel.error.value!!.code)
    }
}
