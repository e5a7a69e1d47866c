package tv.accedo.one.app.navigation.views

import android.os.Looper
import android.view.ContextThemeWrapper
import app.navigation.NavigationListener
import app.navigation.isUnauthenticatedHomeItem
import app.player.PluginLoader
import app.repository.BackendGraph
import app.userdata.PreferencesDataStore
import com.farmjournalradio.my.farm.radio.R
import consent.ConsentManager
import java.time.Duration
import javax.inject.Provider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.accedo.one.app.bootstrap.BootstrapViewModel
import tv.accedo.one.app.page.PageFragment
import tv.accedo.one.app.page.PageTestActivity
import tv.accedo.one.app.page.PageTestApplication
import tv.accedo.one.core.analytics.OneAnalytics

@RunWith(RobolectricTestRunner::class)
@Config(application = PageTestApplication::class)
class BottomNavigationControllerTest {
    private val graph = BackendGraph()
    private val preferences = PreferencesDataStore(graph.app)
    private val loader = PluginLoader(
        graph.app, graph.configRepository, graph.contentRepository, graph.playbackRepository, preferences, Provider { 0L },
    )
    private val analytics = OneAnalytics(preferences, loader, graph.configRepository)

    @After
    fun tearDown() = graph.stop()

    /** Boots as the launcher does, until the boot leaves LOADING. */
    private fun bootedModel(): BootstrapViewModel {
        val model = BootstrapViewModel(
            graph.app, graph.configRepository, graph.authRepository, graph.userRepository, graph.epgRepository, analytics,
            graph.userDataStore, preferences, loader, ConsentManager(loader, graph.configRepository, analytics, graph.authRepository),
            "tv.accedo.one.app.bootstrap.BootstrapActivity",
        )
        val deadline = System.currentTimeMillis() + 30_000
        while (model.state.value == BootstrapViewModel.State.LOADING && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        // The stand-in config's consent platform asks until answered (its plugin outlives the model): the user accepts.
        if (model.state.value == BootstrapViewModel.State.CONSENT_REQUIRED) model.onConsentConfirmed()
        return model
    }

    @Test
    fun signedOutUserAfterBootGetsOnlyTheUnauthenticatedHomePage() {
        val model = bootedModel()
        assertTrue(model.isBootstrapReady())
        val activity = Robolectric.buildActivity(PageTestActivity::class.java).setup().get()
        activity.graph = graph
        val menuView = OneBottomNavigationView(ContextThemeWrapper(activity, R.style.AppTheme))
        val controller = BottomNavigationController(
            graph.app, graph.configRepository, graph.epgRepository,
            NavigationListener.NavigationListenerFactory(
                analytics, graph.authRepository, graph.configRepository, graph.userDataStore, graph.userRepository,
                Provider { graph.epgRepository },
            ),
        )

        controller.setup(model, menuView, activity.supportFragmentManager, android.R.id.content, R.navigation.navigation)

        // No menu entries: the one item is the unauthenticated home page, shown in its own nav host.
        assertEquals(0, menuView.menu.size())
        val item = controller.navigationItemsRef.single()
        assertTrue(item.isUnauthenticatedHomeItem(graph.configRepository))
        assertEquals(item, controller.selectedItemLiveData.value)
        val host = controller.findNavHostFragment(activity.supportFragmentManager, item)!!
        assertTrue(host.childFragmentManager.fragments.single() is PageFragment)
    }
}
