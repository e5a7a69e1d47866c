/*
 * Checks how navigation actions become a destination id and an argument bundle, using the config
 * from the local BackendServer. Each test loads the config first, so aliases and internal views
 * resolve against server data. A page action maps to the page fragment, with the alias's page id
 * and the object it names. A known internal view maps to its own fragment, and an unknown view or
 * alias gives null.
 */
package app.navigation

import app.navigation.NavigationListener.Companion.resolveDestination
import app.pageargs.PageFragmentArgs
import app.repository.BackendGraph
import com.farmjournalradio.my.farm.radio.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.core.model.OneActionNavigateInternal
import tv.accedo.one.core.model.OneActionNavigatePage

@RunWith(RobolectricTestRunner::class)
class NavigationListenerTest {
    private val graph = BackendGraph()

    @Before
    fun loadConfig() = runBlocking {
        // Any config load that is already running is awaited first, so the refresh below does not
        // race it; getJob may return null when none started.
        graph.configRepository.getJob()?.join()
        graph.configRepository.refreshConfig()
        // The trailing Unit makes runBlocking return Unit, because JUnit only runs setup methods
        // that return void.
        Unit
    }

    @After
    fun tearDown() = graph.stop()

    /**
     * One place that passes the graph's application and repositories, so every test resolves
     * against the same loaded config.
     */
    private fun resolve(action: tv.accedo.one.core.model.OneActionNavigate) =
        action.resolveDestination(graph.app, graph.configRepository, graph.epgRepository)

    @Test
    fun pageActionOpensThePageOfItsAliasWithTheObjectItNames() {
        val (destination, args) = resolve(
            OneActionNavigatePage.instance(pageAlias = "TV_SHOW", objectId = "s-harvest-diaries", objectType = "TV_SHOW")
        )!!
        assertEquals(R.id.pageFragment, destination)
        val pageArgs = PageFragmentArgs.fromBundle(args!!)
        // The alias "TV_SHOW" maps to the page id "show" through the server's config, while the
        // object id and type pass through unchanged.
        assertEquals("show", pageArgs.pageId)
        assertEquals("s-harvest-diaries", pageArgs.itemId)
        assertEquals("TV_SHOW", pageArgs.itemType)
    }

    @Test
    fun internalViewsResolveWhenEnabledAndUnknownOnesDoNot() {
        assertEquals(R.id.searchFragment, resolve(OneActionNavigateInternal.instance("SEARCH"))!!.first)
        assertEquals(R.id.moreFragment, resolve(OneActionNavigateInternal.instance("MORE"))!!.first)
        // Callers get null instead of a destination here, so they must handle a missing match.
        assertNull(resolve(OneActionNavigateInternal.instance("DIAGNOSTIC")))
        assertNull(resolve(OneActionNavigatePage.instance(pageAlias = "NO_SUCH_ALIAS")))
    }
}
