/*
 * Tests that the page view model turns a page id, and optionally an item id, into one result on
 * its page LiveData, with data served by a backend graph that each test builds fresh and stops
 * afterwards. load builds a new view model on every call and observes before it requests, so the
 * first emission is caught. It then drives the main looper until that emission arrives. code
 * unwraps an Error's code, and its cast fails the test on any other result.
 */
package tv.accedo.one.app.page

import android.os.Looper
import app.api.NetworkResult
import app.pageargs.PageFragmentArgs
import app.repository.BackendGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.accedo.one.core.network.NetworkErrorCodes

@RunWith(RobolectricTestRunner::class)
class PageViewModelTest {
    /**
     * JUnit builds one test instance per test method, so each test gets its own graph and the
     * offline switch in one test does not reach the others.
     */
    private val graph = BackendGraph()

    @After
    fun tearDown() = graph.stop()

    /** The first result the view model's page LiveData gives for [args]. */
    private fun load(args: PageFragmentArgs): NetworkResult<*> {
        val model = PageViewModel(graph.app, graph.dynamicUiRepository, graph.contentRepository)
        var result: NetworkResult<*>? = null
        model.pageLiveData.observeForever { result = it }
        model.requestPage(args, false)
        // Polls for up to ten seconds. Idling the main looper delivers posted LiveData values, and
        // the sleep gives background work time to move on. If time runs out, result!! throws and
        // fails the test.
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result!!
    }

    private fun code(result: NetworkResult<*>) = (result as NetworkResult.Error).code

    @Test
    fun pageLoadsWithItsContainersAndTheItemItNames() {
        val result = load(PageFragmentArgs("home", itemId = "v-corn-harvest")) as NetworkResult.Success
        // The success data is a triple of page, item and a third value the test ignores. The casts
        // that follow fail the test if either type differs.
        val (page, item, _) = result.data as Triple<*, *, *>
        page as tv.accedo.one.core.model.components.complex.PageResponse
        assertEquals("home", page.pageComponent.id)
        assertEquals(
            listOf("featured", "continue", "markets", "harvest"),
            page.pageComponent.containerCollections.flatMap { c -> c.containers.map { it.id } }
        )
        assertEquals("v-corn-harvest", (item as tv.accedo.one.core.model.content.ContentItem).id)
    }

    @Test
    fun unknownPageOrItemGivesAnErrorAndOfflineMakesNoRequest() {
        assertEquals(NetworkErrorCodes.NOT_FOUND, code(load(PageFragmentArgs("no-such-page"))))
        // An item that can't be had fails the page even though the page itself loaded.
        assertEquals(NetworkErrorCodes.NOT_FOUND, code(load(PageFragmentArgs("home", itemId = "no-such-item"))))
        graph.setOnline(graph.app, false)
        assertEquals(NetworkErrorCodes.NO_CONNECTION, code(load(PageFragmentArgs("home"))))
    }
}
