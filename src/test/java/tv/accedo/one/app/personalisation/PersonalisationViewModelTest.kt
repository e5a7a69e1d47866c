/*
 * Tests the personalisation view model's load and save cycle against a fresh backend graph. A
 * signed-in user's stored selection is loaded, a new one is saved, and a second view model reads
 * it back. A stopped server must end in the error state. await drives the main looper until the
 * state LiveData reaches one of the given states and then asserts it, so a test waits for either
 * outcome and checks which one came afterwards.
 */
package tv.accedo.one.app.personalisation

import android.os.Looper
import app.repository.BackendGraph
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.accedo.one.app.personalisation.PersonalisationViewModel.State

@RunWith(RobolectricTestRunner::class)
class PersonalisationViewModelTest {
    private val graph = BackendGraph()

    @After
    fun tearDown() = graph.stop()

    /**
     * Returns the view model so calls can chain. If ten seconds pass with no match, the assertion
     * message names the last state seen.
     */
    private fun PersonalisationViewModel.await(vararg states: State): PersonalisationViewModel {
        val deadline = System.currentTimeMillis() + 10_000
        while (state.value !in states && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("state ${state.value}", state.value in states)
        return this
    }

    private fun newViewModel() = PersonalisationViewModel(graph.app, graph.userRepository)

    @Test
    fun selectionIsSavedToTheProfileAndLoadedBack() {
        // Signing in first gives the view model a profile to read and write. Both view models
        // below share the graph's user repository.
        runBlocking {
            graph.authRepository.login(mapOf("email" to JsonPrimitive("alice@example.com"), "password" to JsonPrimitive("farm-alice-1")))
        }
        val viewModel = newViewModel()
        viewModel.load()
        viewModel.await(State.LOADED, State.ERROR)
        assertEquals("topics", viewModel.component?.key)
        assertEquals(4, viewModel.component?.values?.size)
        assertEquals(setOf("crops"), viewModel.selectedItems)
        assertEquals(listOf("Crops"), viewModel.items?.map { it.label })

        viewModel.save(setOf("markets", "weather"))
        viewModel.await(State.SAVED, State.ERROR)
        assertEquals(State.SAVED, viewModel.state.value)

        // A second view model built after the save must read the saved set through the same
        // repository.
        val reloaded = newViewModel()
        reloaded.load()
        reloaded.await(State.LOADED, State.ERROR)
        assertEquals(setOf("markets", "weather"), reloaded.selectedItems)
    }

    @Test
    fun errorWhenTheServerIsGone() {
        // Stopping the server before load makes the request fail. LOADED is also accepted, so a
        // wrong outcome shows up as a failed state assertion rather than a timeout.
        graph.stop()
        val viewModel = newViewModel()
        viewModel.load()
        viewModel.await(State.LOADED, State.ERROR)
        assertEquals(State.ERROR, viewModel.state.value)
    }
}
