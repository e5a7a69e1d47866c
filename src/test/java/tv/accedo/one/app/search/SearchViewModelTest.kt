/*
 * Checks how SearchViewModel loads the search page and pairs it with the current query. Its result
 * LiveData emits a pair of a page result and a query string. awaitPage observes it forever,
 * storing each emission in last, and pumps the main looper until a page result arrives or ten
 * seconds pass. The tests cover a page from the backend, the bundled page when the backend is
 * stopped, and the error when offline.
 */
package tv.accedo.one.app.search

import android.os.Looper
import app.api.NetworkResult
import app.repository.BackendGraph
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import parser.PageResponseParser
import tv.accedo.one.core.model.components.complex.PageResponse
import tv.accedo.one.core.network.NetworkErrorCodes

@RunWith(RobolectricTestRunner::class)
class SearchViewModelTest {
    private val graph = BackendGraph()
    private val model = SearchViewModel(graph.app, graph.configRepository, graph.dynamicUiRepository, PageResponseParser(graph.app))
    /**
     * Written by the observer on the main looper; first stays null until a page result has
     * arrived.
     */
    private var last: Pair<NetworkResult<PageResponse>?, String>? = null

    @After
    fun tearDown() = graph.stop()

    private fun awaitPage(): NetworkResult<PageResponse> {
        model.result.observeForever { last = it }
        val deadline = System.currentTimeMillis() + 10_000
        // Idling the Robolectric main looper delivers the posted LiveData updates, and the sleep
        // gives background work time to run. If nothing arrives by the deadline, last!!.first!!
        // throws.
        while (last?.first == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return last!!.first!!
    }

    @Test
    fun searchPageFromTheBackendIsPairedWithEachQuery() {
        runBlocking { graph.configRepository.refreshConfig() }
        val page = (awaitPage() as NetworkResult.Success).data
        assertEquals("search", page.pageComponent.id)
        model.setQuery("corn")
        // The observer registered in awaitPage is still attached, and this assertion relies on
        // setQuery's emission reaching it without another idle.
        assertEquals("corn", last!!.second)
        // The page is loaded once; a new query is paired with the same page.
        assertSame(page, (last!!.first as NetworkResult.Success).data)
    }

    @Test
    fun bundledPageWhenTheConfigNamesNone() {
        // Stopping the backend before the first load still gives a page with the id "search".
        graph.stop()
        assertEquals("search", (awaitPage() as NetworkResult.Success).data.pageComponent.id)
    }

    @Test
    fun offlineGivesNoConnection() {
        graph.setOnline(graph.app, false)
        assertEquals(NetworkErrorCodes.NO_CONNECTION, (awaitPage() as NetworkResult.Error).code)
    }
}
