/*
 * Tests the up-next overlay shown at the end of a video. A view model loads an item and its
 * play-next list from a fresh backend graph, and the controller inflates cards into a plain
 * container. A click on a card reports that item as a manual choice. Order matters here: resources
 * and config load before the player is created, the descriptor must arrive before fetchPlayNext,
 * and the items must arrive before the overlay is shown. A second showUpNext after the container
 * is cleared checks that cards are not added twice.
 */
package tv.accedo.one.app.playback.features

import android.widget.FrameLayout
import app.databinding.UpNextBinding
import app.player.PluginLoader
import app.repository.BackendGraph
import app.repository.BeaconRepository
import app.secure.SecureFileStorage
import app.userdata.PreferencesDataStore
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.app.playback.PlaybackProgress
import tv.accedo.one.app.playback.VideoPlayerViewModel
import tv.accedo.one.app.playback.awaitMain
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.resource.ResourceLoader

@RunWith(RobolectricTestRunner::class)
class UpNextControllerTest {
    private val graph = BackendGraph()

    @After
    fun tearDown() = graph.stop()

    @Test
    fun theEndOfAVideoShowsItsUpNextItemsAndAClickPlaysOne() {
        ResourceLoader.loadResources(graph.app)
        runBlocking { graph.configRepository.getJob()?.join(); graph.configRepository.refreshConfig() }
        val preferences = PreferencesDataStore(graph.app)
        val player = PluginLoader(
            graph.app, graph.configRepository, graph.contentRepository, graph.playbackRepository,
            preferences, Provider { System.currentTimeMillis() },
        ).createPlayer(graph.app, null)!!
        val viewModel = VideoPlayerViewModel(
            graph.app, graph.playbackRepository, graph.contentRepository, graph.userDataStore, null,
            BeaconRepository(graph.userDataStore, SecureFileStorage(graph.app)),
        )
        viewModel.setVideo("v-corn-harvest", "item", null)
        awaitMain { viewModel.descriptor.value != null }
        viewModel.fetchPlayNext()
        awaitMain { viewModel.items.value != null }
        val items = viewModel.items.value!!
        // The list may hold one to three items, so the checks below are written for any count in
        // that range.
        assertTrue(items.isNotEmpty() && items.size <= 3)

        val container = FrameLayout(graph.app)
        // PlaybackProgress wraps the player created above. The container only receives the
        // controller's view.
        val upNext = UpNextController(graph.configRepository, preferences, viewModel, container, PlaybackProgress(player))
        var chosen: Pair<ContentItem, Boolean>? = null
        // Records the item and the manual flag instead of starting playback.
        upNext.onItemClick = { item, manual -> chosen = item to manual }
        assertTrue(upNext.canShowUpNext())
        upNext.showUpNext()

        val shown = UpNextBinding.bind(container.getChildAt(0))
        assertEquals(items.size, shown.itemsContainer.childCount)
        // Shown in reverse order: the first item is the last card.
        shown.itemsContainer.getChildAt(items.size - 1).findViewById<android.view.View>(com.farmjournalradio.my.farm.radio.R.id.card).performClick()
        assertEquals(items.first().id, chosen!!.first.id)
        // A click must report the choice as manual.
        assertTrue(chosen!!.second)

        // Shown again after its view was taken off the screen, it lists each item once.
        container.removeAllViews()
        upNext.showUpNext()
        assertEquals(items.size, UpNextBinding.bind(container.getChildAt(0)).itemsContainer.childCount)
    }
}
