/*
 * Tests the programme list view model as it loads channels, one day's schedule and the whole grid
 * against a fresh backend graph. It also tests the EPG details screen opened inside the running
 * app. The default time zone is switched to UTC when the test instance is built and restored in
 * tearDown, because day boundaries decide which programmes count as today's. awaitState and idle
 * drive the main looper until a state or condition holds. texts gathers the visible text on
 * screen, so the UI test can look for schedule titles without knowing the layout.
 */
package tv.accedo.one.app.programlist

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import app.epg.EpgDetailsFragmentArgs
import app.extensions.isOnAir
import app.repository.BackendGraph
import com.farmjournalradio.my.farm.radio.R
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone
import javax.inject.Provider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.accedo.one.app.bootstrap.BootstrapActivity
import tv.accedo.one.app.programlist.ProgramListViewModel.State

@RunWith(RobolectricTestRunner::class)
class ProgramListViewModelTest {
    // The stand-in's line-up is laid out in UTC days.
    private val zone = TimeZone.getDefault().also { TimeZone.setDefault(TimeZone.getTimeZone("UTC")) }
    private val graph = BackendGraph()
    /**
     * The clock is the system clock, so today's schedule and the programme on air follow the real
     * time.
     */
    private val viewModel = ProgramListViewModel(
        graph.app, graph.configRepository, graph.epgRepository, Provider { System.currentTimeMillis() },
    )

    @After
    fun tearDown() {
        graph.stop()
        TimeZone.setDefault(zone)
    }

    private fun awaitState(vararg states: State) {
        val deadline = System.currentTimeMillis() + 10_000
        while (viewModel.state.value !in states && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("state ${viewModel.state.value}", viewModel.state.value in states)
    }

    /**
     * Uses the default zone, now UTC, so both sides of each comparison count days the same way.
     */
    private fun dayOf(millis: Long) = Calendar.getInstance().apply { timeInMillis = millis }.get(Calendar.DAY_OF_YEAR)

    @Test
    fun loadsChannelsAndTodaysScheduleWithTheProgrammeOnAir() {
        viewModel.loadContent()
        awaitState(State.SCHEDULE_LOADED, State.SCHEDULE_EMPTY)

        assertEquals(listOf("ch-farm-radio", "ch-market-watch"), viewModel.channels.map { it.id })
        assertEquals("Farm Radio Live", viewModel.channel?.get("channelTitle"))
        val today = viewModel.scheduleItems
        assertEquals(6, today.size)
        assertTrue(today.all { dayOf(it.scheduleStartsAtEpoch) == dayOf(System.currentTimeMillis()) })
        assertEquals(1, today.count { it.isOnAir() })
        assertEquals("Overnight Country", today.first()["scheduleTitle"])

        // Choosing another day reloads the schedule. An on-air count of zero shows it is not
        // today's.
        viewModel.selectDay(1)
        awaitState(State.SCHEDULE_LOADED)
        assertEquals(6, viewModel.scheduleItems.size)
        assertEquals(0, viewModel.scheduleItems.count { it.isOnAir() })

        // Index 1 is the second channel in the order asserted above.
        viewModel.selectChannel(1)
        awaitState(State.SCHEDULE_LOADED)
        assertEquals(listOf("Market Watch Overnight", "Market Watch Live"), viewModel.scheduleItems.map { it.title })
    }

    private fun texts(view: View): List<String> = when {
        // isShown also checks the ancestors, so a view inside a hidden parent adds nothing and the
        // list holds only text a user could see.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOfNotNull((view as? TextView)?.text?.toString())
    }

    private fun idle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end && !until()) {
            // Unlike awaitState, this moves the looper clock 100 ms on each pass, so delayed posts
            // run. After 60 seconds it returns silently, and callers assert afterwards.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** EPG details opened for the second channel (as the guide's grid opens them) list its schedule. */
    @Test
    fun epgDetailsOfTheSecondChannelShowItsSchedule() {
        val activity = Robolectric.buildActivity(BootstrapActivity::class.java).setup().get()
        // Returns the one alert dialog that is showing, if any, read afresh on each call.
        val consent = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().singleOrNull { it.isShowing } }
        // The first wait ends when the splash goes away or a consent dialog appears. Accepting the
        // dialog lets start-up go on to the second wait.
        idle { activity.findViewById<View>(R.id.splash_view)?.isShown != true || consent() != null }
        consent()?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        idle { activity.findViewById<View>(R.id.splash_view)?.isShown != true }
        val host = activity.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().first { it.isVisible }
        host.navController.navigate(R.id.epgDetailsFragment, EpgDetailsFragmentArgs("ch-market-watch").toBundle())
        val schedule = listOf("Market Watch Overnight", "Market Watch Live")
        idle { texts(activity.window.decorView).containsAll(schedule) }
        // If the titles never appear, the message prints every visible text.
        assertTrue(texts(activity.window.decorView).toString(), texts(activity.window.decorView).containsAll(schedule))
    }

    @Test
    fun gridGetsEveryChannelsSchedule() {
        viewModel.loadSchedules()
        awaitState(State.ALL_SCHEDULES_LOADED, State.ALL_SCHEDULES_EMPTY)
        assertEquals(listOf("ch-farm-radio", "ch-market-watch"), viewModel.schedules.keys.map { it.id })
        // Every channel must have programmes, and each programme's title property must equal its
        // raw scheduleTitle field.
        assertTrue(viewModel.schedules.values.all { items -> items.isNotEmpty() && items.all { it["scheduleTitle"] == it.title } })
    }

    @Test
    fun noChannelsWhenTheServerIsGone() {
        // Stopping the server before loading makes the channel request fail. Both channel states
        // are awaited, so the outcome is asserted rather than timed out.
        graph.stop()
        viewModel.loadContent()
        awaitState(State.CHANNELS_EMPTY, State.CHANNELS_LOADED)
        assertEquals(State.CHANNELS_EMPTY, viewModel.state.value)
        assertTrue(viewModel.scheduleItems.isEmpty())
    }
}
