package tv.accedo.one.app.programlist

import android.os.Looper
import androidx.lifecycle.viewModelScope
import app.extensions.isOnAir
import app.repository.BackendGraph
import java.util.Calendar
import java.util.TimeZone
import javax.inject.Provider
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.accedo.one.app.programlist.ProgramListViewModel.State

@RunWith(RobolectricTestRunner::class)
class ProgramListViewModelTest {
    // The stand-in's line-up is laid out in UTC days.
    private val zone = TimeZone.getDefault().also { TimeZone.setDefault(TimeZone.getTimeZone("UTC")) }
    private val graph = BackendGraph()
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

        viewModel.selectDay(1)
        awaitState(State.SCHEDULE_LOADED)
        assertEquals(6, viewModel.scheduleItems.size)
        assertEquals(0, viewModel.scheduleItems.count { it.isOnAir() })

        viewModel.selectChannel(1)
        awaitState(State.SCHEDULE_LOADED)
        assertEquals(listOf("Market Watch Overnight", "Market Watch Live"), viewModel.scheduleItems.map { it.title })
    }

    @Test
    fun epgDetailsOfTheSecondChannelShowItsSchedule() {
        // As EpgDetailsFragment opened from the grid: channels cached, load, refresh, then observe.
        runBlocking { graph.epgRepository.getChannels() }
        viewModel.loadChannels()
        viewModel.refresh(false)
        viewModel.state.observeForever {
            if (it == State.CHANNELS_LOADED) viewModel.viewModelScope.launch { viewModel.loadChannel("ch-market-watch") }
        }
        awaitState(State.SCHEDULE_LOADED)
        assertEquals("ch-market-watch", viewModel.getCurrentChannel()?.id)
        assertEquals(listOf("Market Watch Overnight", "Market Watch Live"), viewModel.getCurrentSchedules().map { it.title })
    }

    @Test
    fun gridGetsEveryChannelsSchedule() {
        viewModel.loadSchedules()
        awaitState(State.ALL_SCHEDULES_LOADED, State.ALL_SCHEDULES_EMPTY)
        assertEquals(listOf("ch-farm-radio", "ch-market-watch"), viewModel.schedules.keys.map { it.id })
        assertTrue(viewModel.schedules.values.all { items -> items.isNotEmpty() && items.all { it["scheduleTitle"] == it.title } })
    }

    @Test
    fun noChannelsWhenTheServerIsGone() {
        graph.stop()
        viewModel.loadContent()
        awaitState(State.CHANNELS_EMPTY, State.CHANNELS_LOADED)
        assertEquals(State.CHANNELS_EMPTY, viewModel.state.value)
        assertTrue(viewModel.scheduleItems.isEmpty())
    }
}
