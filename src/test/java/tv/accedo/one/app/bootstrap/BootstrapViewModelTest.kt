/*
 * Runs the boot view model on its own, with no activity, against a local backend graph. It checks
 * the loaded config and menu, that a second boot is warm, that dismissing a dialog sends no second
 * completion, and that an unreachable backend ends in the error state. boot builds a fresh model
 * on the shared graph each call. settle pumps the looper until the model leaves LOADING and
 * answers consent.
 */
package tv.accedo.one.app.bootstrap

import android.os.Looper
import app.player.PluginLoader
import app.repository.BackendGraph
import app.userdata.PreferencesDataStore
import consent.ConsentManager
import java.time.Duration
import javax.inject.Provider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.accedo.one.app.bootstrap.BootstrapViewModel.State
import tv.accedo.one.core.analytics.OneAnalytics

@RunWith(RobolectricTestRunner::class)
class BootstrapViewModelTest {
    private val graph = BackendGraph()
    private val preferences = PreferencesDataStore(graph.app)
    private val loader = PluginLoader(
        graph.app, graph.configRepository, graph.contentRepository, graph.playbackRepository, preferences, Provider { 0L },
    )
    private val analytics = OneAnalytics(preferences, loader, graph.configRepository)

    @After
    fun tearDown() = graph.stop()

    private fun boot() = BootstrapViewModel(
        graph.app, graph.configRepository, graph.authRepository, graph.userRepository, graph.epgRepository, analytics,
        graph.userDataStore, preferences, loader, ConsentManager(loader, graph.configRepository, analytics, graph.authRepository),
        "tv.accedo.one.app.bootstrap.BootstrapActivity",
    )

    /** Runs the main looper while the fetches go on in the background, until the boot leaves LOADING. */
    private fun BootstrapViewModel.settle(): State? {
        val deadline = System.currentTimeMillis() + 30_000
        // Up to 30 s, moving the looper 50 ms per pass while the fetches run on other threads.
        while (state.value == State.LOADING && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        // The stand-in config's consent platform asks until answered (its plugin outlives the model): the user accepts.
        if (state.value == State.CONSENT_REQUIRED) onConsentConfirmed()
        // Whatever state follows LOADING, returned only after consent has been answered.
        return state.value
    }

    @Test
    fun bootFetchesConfigTranslationsAndMenuThenCompletes() {
        val first = boot()
        assertTrue(first.settle() in setOf(State.COLD_BOOT_COMPLETED, State.WARM_BOOT_COMPLETED))
        assertTrue(first.isBootstrapReady())
        assertTrue(graph.configRepository.isFullyLoaded)
        assertEquals(
            listOf("home", "guide", "search", "favorites", "more"),
            graph.configRepository.getMenuOrDefault().mobile.menus.single().items.map { it.id },
        )
        assertNotNull(first.config.value)
        // A second boot in the same process is a warm one.
        assertEquals(State.WARM_BOOT_COMPLETED, boot().settle())
    }

    @Test
    fun closingTheTopicsDialogOpenedFromMoreLeavesTheBootAlone() {
        val model = boot()
        val done = model.settle()
        val states = mutableListOf<State>()
        // observeForever delivers the current value at once, so the list starts with the completed
        // state. Any later entry would be a new state.
        model.state.observeForever { states += it }
        model.onPersonalisationDismissed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // No second completion: the activity would set up the main screen again.
        assertEquals(listOf(done), states)
    }

    @Test
    fun configFetchFailureWithNothingCachedStopsOnTheErrorState() {
        // Stopping the graph first makes every fetch fail, with no config cached from before.
        graph.stop()
        val model = boot()
        assertEquals(State.CONFIG_FETCH_ERROR, model.settle())
        assertNotNull(model.configError)
        assertFalse(model.isBootstrapReady())
    }
}
