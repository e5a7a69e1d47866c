/*
 * Drives DeeplinkResolver with VIEW intents and collects the actions it emits. The resolve helper
 * launches handleIntent on the main scope, then idles the main looper so the coroutine and its
 * callback finish before the list is returned. Links are held back until the config repository has
 * loaded bootstrap, config, translations and menu. After that, page, details, search and unknown
 * links map to their own action types, and isDeeplink separates known routes from unknown ones.
 */
package deeplink

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.repository.BackendGraph
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.OneActionNavigateMissingPage
import tv.accedo.one.core.model.OneActionNavigatePage
import tv.accedo.one.core.model.OneActionSearch

@RunWith(RobolectricTestRunner::class)
class DeeplinkResolverTest {
    private val graph = BackendGraph()
    private val resolver = DeeplinkResolver(graph.app, graph.configRepository, graph.contentRepository, graph.userDataStore)

    @After
    fun tearDown() = graph.stop()

    private fun resolve(link: String): List<OneAction> {
        val actions = mutableListOf<OneAction>()
        // The callback may add no action at all; an empty list means the link was held back.
        MainScope().launch { resolver.handleIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link))) { actions += it } }
        // Main-dispatcher work waits on the main looper, so idling it is what runs the launched
        // coroutine before the list is read.
        shadowOf(Looper.getMainLooper()).idle()
        return actions
    }

    @Test
    fun linksResolveToTheirPageActionsOnceTheConfigIsLoaded() {
        // Before the config, bootstrap, translations and menu are loaded, links are held back.
        assertEquals(emptyList<OneAction>(), resolve("farmradio://app/page/home"))
        runBlocking {
            with(graph.configRepository) {
                getJob()?.join()
                refreshBootstrapWithRetry()
                refreshConfig()
                refreshTranslations()
                refreshMenu()
            }
        }

        val page = resolve("farmradio://app/page/home").single() as OneActionNavigatePage
        assertEquals("HOME", page.parameters.pageAlias)
        // Worked example: the segment tv_show becomes the alias "TV_SHOW", Collection becomes the
        // lower-case type "collection", and the last segment "42" is the object id.
        val details = resolve("https://farm.example/details/tv_show/Collection/42").single() as OneActionNavigatePage
        assertEquals("TV_SHOW", details.parameters.pageAlias)
        assertEquals("42", details.parameters.navigationContext?.objectId)
        assertEquals("collection", details.parameters.navigationContext?.objectType)
        assertEquals("corn", (resolve("farmradio://app/search?q=corn").single() as OneActionSearch).params.query)
        // An unknown route still gives an action, a missing-page action, rather than nothing.
        assertTrue(resolve("farmradio://app/no/such/route").single() is OneActionNavigateMissingPage)
        assertTrue(resolver.isDeeplink(Intent(Intent.ACTION_VIEW, Uri.parse("farmradio://app/history"))))
        // isDeeplink answers false for the same unknown route, so only known routes count as
        // deeplinks.
        assertFalse(resolver.isDeeplink(Intent(Intent.ACTION_VIEW, Uri.parse("farmradio://app/no/such/route"))))
    }
}
