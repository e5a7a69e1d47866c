/*
 * Runs PageFragment inside its real nav host, with hand-built Hilt components answering the
 * lookups the generated ones would. PageTestApplication supplies only the fragment context fix
 * entry point. PageTestActivity answers fragment injection and view-model creation from a
 * BackendGraph assigned after setup, so nothing reads the graph until a fragment attaches. Tests
 * open a page by id and poll until its status leaves LOADING. They then give container feeds extra
 * time before inspecting the view tree, tapped cells, started activities and the error view.
 */
package tv.accedo.one.app.page

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import actions.ButtonActions
import app.binding2.DefaultPlaceholders
import app.navigation.NavigationListener
import app.dynamicui.aspectstack.ItemTemplateView
import app.dynamicui.aspectstack.OneButtonView
import app.pageargs.PageFragmentArgs
import app.pageargs.PageFragmentComponent
import app.pageargs.PageFragmentMembersInjector
import app.player.PluginLoader
import app.repository.BackendGraph
import app.userdata.PreferencesDataStore
import com.farmjournalradio.my.farm.radio.R
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.accedo.one.app.navigation.views.OneNavHostFragment
import tv.accedo.one.app.page.PageFragment.Companion.PageStatus
import tv.accedo.one.app.playback.VideoPlayerActivity
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.resource.ResourceLoader
import tv.accedo.one.dynamicui.components.page.OnePageView

/** The application as the app's component makes it, to the extent the page screen asks of it. */
class PageTestApplication : Application(), GeneratedComponentManager<Any> {
    /**
     * Returning an empty set of flags leaves Hilt's fragment getContext fix at its default.
     */
    private val component = object : GeneratedComponent, FragmentGetContextFix.FragmentGetContextFixEntryPoint {
        override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()
    }

    override fun generatedComponent(): Any = component
}

/** The activity the app hosts its nav hosts in, building the page screen's component from [graph]. */
class PageTestActivity : AppCompatActivity(), GeneratedComponentManager<Any> {
    /**
     * Read only inside the injection and view-model lambdas. Attaching a page before this is
     * assigned would throw UninitializedPropertyAccessException.
     */
    lateinit var graph: BackendGraph

    private val viewModelComponent = object : ViewModelComponent, GeneratedComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint {
        // Hilt asks this map for the PageViewModel provider. Each call builds a new model from the
        // graph's repositories.
        override fun getHiltViewModelMap(): Map<Class<*>, Provider<ViewModel>> = mapOf(
            PageViewModel::class.java to Provider { PageViewModel(application, graph.dynamicUiRepository, graph.contentRepository) }
        )

        override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> = emptyMap()
    }

    /**
     * Ignores the handle and lifecycle and always returns the same view-model component.
     */
    private val viewModelBuilder = object : ViewModelComponentBuilder {
        override fun savedStateHandle(handle: SavedStateHandle) = this
        override fun viewModelLifecycle(lifecycle: ViewModelLifecycle) = this
        override fun build(): ViewModelComponent = viewModelComponent
    }

    private val fragmentComponent = object : FragmentComponent, GeneratedComponent, PageFragmentComponent,
        DefaultViewModelFactories.FragmentEntryPoint {
        // Builds fresh preferences and analytics on each injection, then sets the fragment's
        // fields through its generated members injector.
        override fun inject(fragment: PageFragment) {
            val preferences = PreferencesDataStore(graph.app)
            val analytics = OneAnalytics(
                preferences,
                PluginLoader(graph.app, graph.configRepository, graph.contentRepository, graph.playbackRepository, preferences, Provider { 0L }),
                graph.configRepository,
            )
            PageFragmentMembersInjector.injectConfigRepository(fragment, graph.configRepository)
            PageFragmentMembersInjector.injectAnalytics(fragment, analytics)
            PageFragmentMembersInjector.injectNavigationListenerFactory(
                fragment,
                NavigationListener.NavigationListenerFactory(
                    analytics, graph.authRepository, graph.configRepository, graph.userDataStore,
                    graph.userRepository, Provider { graph.epgRepository }
                )
            )
            PageFragmentMembersInjector.injectButtonActions(
                fragment,
                ButtonActions(graph.configRepository, graph.contentRepository, graph.userDataStore, analytics, null)
            )
        }

        // Marks PageViewModel as a Hilt view model, so the fragment's default factory creates it
        // through the builder above.
        override fun getHiltInternalFactoryFactory() = DefaultViewModelFactories_InternalFactoryFactory_Factory
            .newInstance(mapOf(PageViewModel::class.java to true), viewModelBuilder)
    }

    /**
     * Ignores which fragment asks, so every fragment gets the same fragment component.
     */
    private val component = object : GeneratedComponent, FragmentComponentManager.FragmentComponentBuilderEntryPoint {
        override fun fragmentComponentBuilder() = object : FragmentComponentBuilder {
            override fun fragment(fragment: Fragment) = this
            override fun build(): FragmentComponent = fragmentComponent
        }
    }

    override fun generatedComponent(): Any = component
}

@RunWith(RobolectricTestRunner::class)
@Config(application = PageTestApplication::class)
class PageFragmentTest {
    private val graph = BackendGraph()

    /**
     * Activities whose windows were made visible, kept so tearDown can hide them.
     */
    private val shown = ArrayList<PageTestActivity>()

    @After
    fun tearDown() {
        // A shown window keeps drawing on the main looper into the next test's reset canvas: hide it.
        shown.forEach { it.window.decorView.viewRootImpl.dispatchAppVisibility(false) }
        // Runs the hide messages before the graph stops.
        shadowOf(Looper.getMainLooper()).idle()
        graph.stop()
    }

    /** Opens [pageId] (of item [itemId], if given) as a menu item's nav host does and waits for the page's status. */
    private fun open(pageId: String, itemId: String? = null): PageFragment {
        // As the app's start does: images load through the resource loader.
        ResourceLoader.loadResources(graph.app)
        val activity = Robolectric.buildActivity(PageTestActivity::class.java).setup().get()
        activity.graph = graph
        // Shown as a device shows it (Robolectric never reports the window visible): rows added later fill.
        activity.window.decorView.viewRootImpl.dispatchAppVisibility(true)
        shown += activity
        // Hosts the app's navigation graph with pageFragment as the start destination and the page
        // arguments as its bundle. commitNow adds the host synchronously, so it is the first
        // fragment.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, OneNavHostFragment.newInstance(R.navigation.navigation, R.id.pageFragment, PageFragmentArgs(pageId, itemId).toBundle()))
            .commitNow()
        return shownPage(activity.supportFragmentManager.fragments.first() as OneNavHostFragment)
    }

    /** The page the nav host shows, once its status is no longer loading. */
    private fun shownPage(host: OneNavHostFragment): PageFragment {
        // Steps the looper 50 ms at a time for up to 20 seconds. It breaks once the page's status
        // is set and is not LOADING. If the deadline passes, the last page seen, possibly still
        // loading, is returned, or the !! fails when none was found. After the loop, 40 more
        // rounds give about 2 seconds of looper time.
        val deadline = System.currentTimeMillis() + 20_000
        var page: PageFragment? = null
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            page = host.childFragmentManager.primaryNavigationFragment as? PageFragment
            if (page?.status?.value.let { it != null && it != PageStatus.LOADING }) break
            Thread.sleep(10)
        }
        // The containers' feeds load in the background: let them arrive.
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(50) }
        return page!!
    }

    /**
     * Flattens the tree in preorder: the view first, then each child's subtree in order.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    @Test
    fun pageFromTheMenuShowsItsContainers() {
        val page = open("home")
        assertEquals(PageStatus.READY, page.status.value)
        // Child 1 of the page view is the Featured row. Each cell's title is the first TextView in
        // that cell's subtree.
        val pageView: OnePageView = page.binding!!.pageView
        // The page template's header, then the four containers of the home page.
        assertEquals(5, pageView.childCount)
        // The Featured row shows its items, each with its title.
        val featured = views(pageView.getChildAt(1))
        assertEquals(listOf("Bringing in the Corn Harvest", "Harvest Diaries"),
            featured.filterIsInstance<ItemTemplateView>().map { cell -> views(cell).filterIsInstance<TextView>().first().text.toString() })
    }

    @Test
    fun tappedItemOpensItsDetailPageWithTheItem() {
        // The config names the page each item type opens, as the app's start loads it.
        runBlocking { graph.configRepository.getJob()?.join(); graph.configRepository.refreshConfig() }
        val home = open("home")
        // Picks the cell whose subtree shows Harvest Diaries and taps its first clickable view.
        // The same nav host, the home page's parent, then shows the detail page.
        val cell = views(home.binding!!.pageView.getChildAt(1)).filterIsInstance<ItemTemplateView>()
            .first { cell -> views(cell).any { (it as? TextView)?.text == "Harvest Diaries" } }
        views(cell).first { it.isClickable }.performClick()
        val detail = shownPage(home.parentFragment as OneNavHostFragment)
        assertEquals(PageStatus.READY, detail.status.value)
        // The detail page's bar and container are titled by the tapped item.
        assertEquals("Harvest Diaries", views(detail.binding!!.navigationBar!!).filterIsInstance<TextView>().first().text.toString())
        // Its screen view names the item too.
        assertEquals("Harvest Diaries", detail.bindingContext().evaluate(DefaultPlaceholders.placeholders.getValue("screenTitle")))
        val texts = views(detail.binding!!.pageView).filterIsInstance<TextView>().map { it.text.toString() }
        assertEquals("Harvest Diaries", texts.first())
        // A show's page has a tab per season; the first tab's grid fills with its episodes.
        assertEquals(listOf("Harvest Diaries, Season 1", "Harvest Diaries, Season 2"), texts.filter { it.startsWith("Harvest Diaries, ") })
        assertTrue(texts.containsAll(listOf("Wheat Comes First", "Racing the Rain")))
    }

    @Test
    fun episodeDetailPageShowsItsDescriptionAndPlaysTheEpisode() {
        runBlocking { graph.configRepository.getJob()?.join(); graph.configRepository.refreshConfig() }
        val detail = open("detail", "e-harvest-diaries-1-2")
        // Only shown views count, so text and buttons on hidden parts are ignored. single requires
        // exactly one shown button.
        val shown = views(detail.binding!!.pageView).filter { it.isShown }
        assertTrue(shown.any { (it as? TextView)?.text == "A storm front pushes the soybean harvest into the night." })
        // Its Play button runs the item's own action.
        shown.filterIsInstance<OneButtonView>().single().performClick()
        // Lets the click's posted work start the player activity.
        shadowOf(Looper.getMainLooper()).idle()
        val player = shadowOf(detail.requireActivity()).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, player.component?.className)
        // The player receives its video id inside the extra_playback parcelable.
        assertEquals("e-harvest-diaries-1-2", player.getParcelableExtra<VideoPlayerActivity.PlaybackExtras>("extra_playback")!!.videoId)
    }

    @Test
    fun unknownPageShowsTheNoResultViewWithError() {
        // A page id the backend does not know ends in ERROR with the no-result view shown.
        val page = open("no-such-page")
        assertEquals(PageStatus.ERROR, page.status.value)
        assertEquals(android.view.View.VISIBLE, page.binding!!.noResult.visibility)
    }
}
