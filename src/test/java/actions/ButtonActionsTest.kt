/*
 * Robolectric tests that drive the ButtonActions view factory through OnePageView. Each test
 * parses a page from JSON, binds it to a context of page, user or item elements, and then inspects
 * the view tree that was built. A listener records every action that a click delivers, so tests
 * can assert on the exact list of actions, and the BackendGraph is stopped after each test. Three
 * tests use an inline page; the last loads a page from the graph's stub server and waits for its
 * grid feed.
 */
package actions

import android.view.ContextThemeWrapper
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import android.view.View
import app.dynamicui.aspectstack.ItemTemplateView
import app.dynamicui.aspectstack.OneAspectRatioStackView
import app.dynamicui.aspectstack.OneButtonView
import app.dynamicui.aspectstack.OneGroupView
import app.dynamicui.aspectstack.OneTextView
import app.dynamicui.aspectstack.StackView
import app.gridview.ui.OneGridRow
import app.imageview.OneImageView
import app.player.PluginLoader
import app.repository.BackendGraph
import app.userdata.PreferencesDataStore
import javax.inject.Provider
import tv.accedo.one.core.analytics.OneAnalytics
import com.farmjournalradio.my.farm.radio.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration
import parser.PageResponseParser
import tk.ElementFactory
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.OneActionNavigatePage
import tv.accedo.one.dynamicui.components.page.OnePageView

@RunWith(RobolectricTestRunner::class)
class ButtonActionsTest {

    /**
     * Supplies the application, the repositories, the user data and the stub server used below.
     */
    private val graph = BackendGraph()
    /**
     * Views are built in the app theme so that themed attributes resolve while they are created.
     */
    private val context = ContextThemeWrapper(graph.app, R.style.AppTheme)
    private val preferences = PreferencesDataStore(graph.app)
    private val analytics = OneAnalytics(
        preferences,
        PluginLoader(graph.app, graph.configRepository, graph.contentRepository, graph.playbackRepository, preferences, Provider { 0L }),
        graph.configRepository,
    )
    private val factory = ButtonActions(graph.configRepository, graph.contentRepository, graph.userDataStore, analytics, null)
    /**
     * Filled by the listener in click order. JUnit creates a new instance for each test, so every
     * test starts with an empty list.
     */
    private val actions = mutableListOf<OneAction>()
    private val listener = object : ButtonActions.ActionListener {
        override fun handleAction(oneAction: OneAction, bindingContext: BindingContext) {
            actions += oneAction
        }
    }

    // The header (mobile) template: a title, a button opening the search page, a poster-shaped
    // stack, a stack without a ratio, an image and a text hidden unless the user is logged in.
    private val page = """
        {"templates": {"items": {}, "containers": {},
          "pageTemplates": {
            "phone": {"id": "phone", "component": {"type": "GROUP", "id": "header", "children": [
              {"type": "TEXT", "id": "title", "properties": {"text": "{{page.title}}"}},
              {"type": "BUTTON", "id": "more", "properties": {"text": "More of {{page.title}}",
                  "action": {"kind": "NAVIGATE_TO_PAGE", "parameters": {"pageAlias": "SEARCH"}}}},
              {"type": "STACK", "id": "poster", "properties": {"attributes": {"xs": "2:3"}}},
              {"type": "STACK", "id": "plain", "properties": {}},
              {"type": "IMAGE", "id": "art", "properties": {"text": "{{page.art}}"}},
              {"type": "TEXT", "id": "members", "properties": {"text": "Members",
                  "visibility": {"subject": "user.isLoggedIn", "type": "EQ", "value": true}}}]}},
            "big": {"id": "big", "component": {"type": "TEXT", "id": "tv-title", "properties": {"text": "TV"}}}}},
         "page": {"id": "home",
          "templates": {"mobile": {"id": "phone"}, "tv": {"id": "big"}},
          "containerCollections": []}}
    """.trimIndent()

    @After
    fun tearDown() = graph.stop()

    /**
     * Parses the inline page, then binds page.title to Home and user.isLoggedIn to false. Idling
     * the main looper runs the work the views posted, so the assertions see the bound state.
     */
    private fun showPage(): OnePageView = runBlocking {
        val view = OnePageView(context)
        view.setPage(PageResponseParser(graph.app).parsePage(page), factory, listener)
        view.setBindingContext(
            ElementFactory.createContext(
                ElementFactory.create("page", mapOf("title" to "Home", "art" to "")),
                ElementFactory.create("user", mapOf("isLoggedIn" to false)),
            )
        )
        shadowOf(Looper.getMainLooper()).idle()
        view
    }

    @Test
    fun pageTemplateOfTheDeviceTypeIsBuiltOneViewPerComponent() {
        // The phone template is used here rather than big, so the page's first child is that
        // template's GROUP.
        val header = showPage().getChildAt(0) as OneGroupView

        // Lists the child classes in order. The poster STACK has an xs ratio and becomes an
        // aspect-ratio stack, while the plain STACK becomes a StackView.
        val types = (0 until header.childCount).map { header.getChildAt(it).javaClass }
        assertEquals(
            listOf(OneTextView::class.java, OneButtonView::class.java, OneAspectRatioStackView::class.java,
                StackView::class.java, OneImageView::class.java, OneTextView::class.java),
            types
        )
        assertEquals("Home", (header.getChildAt(0) as OneTextView).text.toString())
        // The condition on user.isLoggedIn fails, so the members-only text stays hidden.
        assertEquals(View.GONE, header.getChildAt(5).visibility)
        assertEquals(View.VISIBLE, header.getChildAt(0).visibility)
    }

    @Test
    fun buttonIsBoundWithItsTextAndItsClickReachesTheActionListener() {
        val button = (showPage().getChildAt(0) as OneGroupView).getChildAt(1) as OneButtonView

        // The button's text template resolves against the same context, so More of {{page.title}}
        // reads More of Home.
        assertEquals("More of Home", button.text.toString())
        // performClick returns true only when a click listener is set, which shows that the
        // factory attached one.
        assertTrue(button.performClick())
        // single() also checks that exactly one action was recorded; the NAVIGATE_TO_PAGE action
        // carries its pageAlias in its parameters.
        assertEquals("SEARCH", (actions.single() as OneActionNavigatePage).parameters.pageAlias)
    }

    @Test
    fun itemTemplateRuleGetsAnItemCellAndUnknownComponentsAnEmptyView() {
        // Parses a page with no page templates whose only container uses a row template with one
        // item rule and a MARQUEE root; the chain then reaches that container's template.
        val rules = PageResponseParser(graph.app).parsePage(
            """{"templates": {"items": {"card": {"id": "card", "component": {"type": "TEXT", "id": "t", "properties": {"text": "{{item.title}}"}}}},
                "containers": {"row": {"id": "row", "itemTemplateRules": [{"id": "r1", "itemTemplate": {"id": "card"}}],
                "component": {"type": "MARQUEE", "id": "m"}}}, "pageTemplates": {}},
               "page": {"id": "p", "templates": {}, "containerCollections": [{"id": "cc", "containers": [
                 {"id": "c1", "templates": {"mobile": {"id": "row"}}, "data": {"name": "feed"}}]}]}}"""
        ).pageComponent.containerCollections.single().containers.single().containerTemplate!!

        assertTrue(factory.createView(context, rules.itemTemplateRules.single(), null, listener, emptyMap()) is ItemTemplateView)
        // For the MARQUEE root, the factory returns a bare View set to GONE, so it takes no space
        // in the layout.
        val unknown = factory.createView(context, rules.component, null, listener, emptyMap())
        assertEquals(View::class.java, unknown.javaClass)
        assertEquals(View.GONE, unknown.visibility)
    }

    /**
     * Collects the text of every OneTextView in the tree, depth first and in child order; other
     * leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is OneTextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun gridContainerOfAnItemPageShowsTheItemsOfItsFeed() {
        // Fetches the page from the stub server as the mobile form factor, synchronously on the
        // test thread.
        val json = OkHttpClient().newCall(
            Request.Builder().url(graph.server.baseUrl() + "page/detail?form-factor=mobile").build()
        ).execute().body!!.string()
        // A set-up activity hosts the page, so the view is attached to a window while it is
        // populated.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = OnePageView(activity)
        activity.setContentView(view)
        runBlocking {
            view.setPage(PageResponseParser(graph.app).parsePage(json), factory, listener)
            view.setBindingContext(ElementFactory.createContext(ElementFactory.create("item", mapOf("id" to "c-featured"))))
        }
        // Populating the grid's stack loads the feed (the item's collection); its rows then join
        // the page below the container and are populated with one cell per item.
        val expected = listOf("Bringing in the Corn Harvest", "Harvest Diaries")
        var shown = emptyList<String>()
        // Polls at most 100 times. Each pass advances the main looper by 300 ms, requests
        // population again once a grid row has joined the page, and sleeps 50 ms so other threads
        // can progress. The loop stops as soon as both titles appear.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            if ((0 until view.childCount).any { view.getChildAt(it) is OneGridRow }) view.requestPopulate()
            shown = texts(view)
            if (shown.containsAll(expected)) break
            Thread.sleep(50)
        }
        // The failure message lists the texts that were shown, which helps when the feed never
        // arrives.
        assertTrue(shown.toString(), shown.containsAll(expected))
    }
}
