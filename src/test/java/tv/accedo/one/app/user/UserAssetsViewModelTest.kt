/*
 * Loads the favourites and watch-history pages through UserAssetsViewModel and checks either the
 * page id or the error code. load builds a new model for each call, starts getPage, and pumps the
 * main looper until the page or the error LiveData holds a value or ten seconds pass. In the
 * second test order matters: the backend is stopped first, and only afterwards is the network set
 * offline.
 */
package tv.accedo.one.app.user

import android.os.Looper
import app.api.NetworkResult
import app.repository.BackendGraph
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import parser.PageResponseParser
import tv.accedo.one.core.network.NetworkErrorCodes

@RunWith(RobolectricTestRunner::class)
class UserAssetsViewModelTest {
    private val graph = BackendGraph()

    @After
    fun tearDown() = graph.stop()

    /** The page id, or the error code, that loading [type] gives. */
    private fun load(type: UserAssetsType): Any {
        // A new model per load means a value left over from an earlier load cannot end the wait
        // early.
        val model = UserAssetsViewModel(graph.app, graph.configRepository, graph.dynamicUiRepository, PageResponseParser(graph.app))
        model.getPage(type)
        val deadline = System.currentTimeMillis() + 10_000
        while (model.pageLiveData.value == null && model.errorLiveData.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A page wins over an error. If neither was set by the deadline, the !! throws.
        return model.pageLiveData.value?.data?.pageComponent?.id ?: model.errorLiveData.value!!.code
    }

    @Test
    fun favouritesAndHistoryPagesFromTheBackend() {
        runBlocking { graph.configRepository.refreshConfig() }
        assertEquals("favorites", load(UserAssetsType.FAVORITES))
        assertEquals("history", load(UserAssetsType.WATCH_HISTORY))
    }

    @Test
    fun bundledPageWithoutConfigAndNoConnectionOffline() {
        graph.stop()
        assertEquals("history", load(UserAssetsType.WATCH_HISTORY))
        // Going offline only after the history load turns the next load into NO_CONNECTION,
        // whereas the stop alone still gave the bundled page.
        graph.setOnline(graph.app, false)
        assertEquals(NetworkErrorCodes.NO_CONNECTION, load(UserAssetsType.FAVORITES))
    }
}
