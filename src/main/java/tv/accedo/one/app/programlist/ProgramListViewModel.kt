/*
 * Serves channel and schedule data to guide screens through one state LiveData whose phases tell
 * which load finished. loadChannels fills channels and day labels and may go on to loadSchedule
 * for the selected channel; loadSchedule fills scheduleItems; loadSchedules fills the per-channel
 * map for the grid. The bind functions write display keys into the items themselves, evaluating
 * the templates of config, which is re-read from the config on each access. Selection state
 * (selectedOffset, currentOffsetDays, channelTabSelected) lives here and drives which schedule is
 * loaded and how the grid is laid out.
 */
package tv.accedo.one.app.programlist

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.NetworkResult
import app.extensions.BindingLookups.getUrlOrText
import app.extensions.getScheduleDuration
import app.extensions.calendarFromMillis
import app.extensions.isSameDay
import app.extensions.toLocale
import app.repository.ConfigRepository
import app.repository.EpgRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Provider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tk.ElementFactory
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.config.Schedule
import tv.accedo.one.core.model.content.ContentItem

/**
 * Channels and their schedules for the guide screens (program list, EPG grid and details) and the
 * player's on-air feature. Items are filled with the display keys of the schedule feature's
 * templates (channelTitle, channelImageUrl, scheduleTitle, ...).
 */
class ProgramListViewModel(
    private val context: Context,
    private val configRepository: ConfigRepository,
    val epgRepository: EpgRepository,
    private val networkTimeProvider: Provider<Long>,
) : ViewModel() {

    /**
     * Three groups of phases, one per load function, so observers can tell which data changed.
     */
    enum class State {
        CHANNELS_LOADING, CHANNELS_LOADED, CHANNELS_EMPTY,
        SCHEDULE_LOADING, SCHEDULE_LOADED, SCHEDULE_EMPTY,
        ALL_SCHEDULES_LOADING, ALL_SCHEDULES_LOADED, ALL_SCHEDULES_EMPTY,
    }

    private val mutableState = MutableLiveData<State>()
    val state: LiveData<State> = mutableState

    /** Properties of the "programList" schedule feature, else of the first enabled one. */
    val config: Schedule.Properties
        get() = configRepository.getS3ConfigOrDefault().features.schedule.let { features ->
            features.firstOrNull { it.enabled && it.key == Schedule.KEY_PROGRAM_LIST }
                ?: features.firstOrNull { it.enabled }
        }?.properties ?: Schedule.Properties()

    /**
     * Each item is evaluated in this context plus the item itself.
     */
    private val bindingContext: BindingContext = DefaultBindingElement

    /**
     * Replaced on each load; a failed fetch leaves it empty rather than stale.
     */
    var channels: List<ContentItem> = emptyList()
        private set
    var scheduleItems: List<ContentItem> = emptyList()
        private set
    var schedules: Map<ContentItem, List<ContentItem>> = emptyMap()
        private set

    /** Index of the selected channel in [channels]. */
    var selectedOffset = 0
        private set

    /** Days from today of the shown schedule. */
    var currentOffsetDays = 0
        private set
    val selectedDayIndex: Int
        get() = currentOffsetDays

    /**
     * Null when the offset is out of range, for example -1 after selecting an unknown id.
     */
    val channel: ContentItem?
        get() = channels.getOrNull(selectedOffset)
    val schedule: List<ContentItem>
        get() = scheduleItems

    /** The channel that the program list's play button starts. */
    val selectedItem: ContentItem?
        get() = channel

    private val mutableDayLabels = MutableLiveData<List<String>>()

    /** Labels of the selectable days, from `past` days ago to `future` days ahead. */
    val dayLabels: LiveData<List<String>> = mutableDayLabels

    var channelTabSelected = false
        private set
    val hasChannelTabs: Boolean
        get() = config.channelOverviewEnabled

    /** 1: a full column per channel; 2: "live now" columns of capped height; 3: channel tiles. */
    val layoutType: Int
        get() = when {
            // Example: with the channel overview disabled the layout is always 1 whatever the tab;
            // with it enabled, the channel tab gives 3 and the other tab gives 2.
            !hasChannelTabs -> 1
            channelTabSelected -> 3
            else -> 2
        }
    val columnCount: Int
        get() = when (layoutType) {
            // Layout 1 uses one column per channel, clamped: 0 channels give 1 column and 6 give
            // 4.
            1 -> schedules.size.coerceIn(1, 4)
            2 -> 3
            else -> 4
        }
    val autoMeasureEnabled: Boolean
        get() = layoutType != 1

    private var scheduleJob: Job? = null

    /**
     * Changes only the layout mode; nothing is reloaded.
     */
    fun setChannelsMode(channels: Boolean) {
        channelTabSelected = channels
    }

    fun getCurrentChannel(): ContentItem? = channel

    fun getCurrentSchedules(): List<ContentItem> = scheduleItems

    /**
     * Searches only the selected channel's schedule, not the grid's.
     */
    fun findSchedule(id: String): ContentItem? = scheduleItems.firstOrNull { it.id == id }

    /** Program list: channels, then the schedule of the selected channel. */
    fun loadContent() = loadChannels(true)

    /**
     * Starts on the main looper's next turn, after the caller's screen is started and observing:
     * cached channels would otherwise end at CHANNELS_LOADED before anyone sees it.
     */
    fun loadChannels(selectChannel: Boolean = false): Job = viewModelScope.launch(Dispatchers.Main) {
        mutableState.value = State.CHANNELS_LOADING
        mutableDayLabels.value = buildDayLabels()
        val result = fetchChannelsResource()
        channels = if (result is NetworkResult.Success) fetchChannelsList(result) else emptyList()
        // Keeps the selection valid for the new list: with 5 channels an offset of 7 becomes 4;
        // with none it becomes 0, and coerceAtLeast keeps the range from becoming (0, -1), which
        // coerceIn would reject.
        selectedOffset = selectedOffset.coerceIn(0, (channels.size - 1).coerceAtLeast(0))
        mutableState.value = if (channels.isEmpty()) State.CHANNELS_EMPTY else State.CHANNELS_LOADED
        // A schedule is only fetched when asked for and a channel exists to select.
        if (selectChannel && channels.isNotEmpty()) loadSchedule()
    }

    fun selectChannel(index: Int) {
        if (index !in channels.indices) return
        selectedOffset = index
        loadSchedule()
    }

    /** Selects the channel with this id; [channel] is null when there is none. */
    suspend fun selectChannel(id: String) {
        val index = channels.indexOfFirst { it.id == id }
        // A miss still sets -1, so channel becomes null and no schedule is loaded; on a hit the
        // call waits for the schedule.
        selectedOffset = index
        if (index >= 0) loadSchedule().join()
    }

    /** Selects the channel with this id and waits for its schedule. */
    suspend fun loadChannel(id: String) = selectChannel(id)

    fun selectDay(dayOffset: Int) {
        // The offset is not checked against the day labels' range.
        currentOffsetDays = dayOffset
        loadSchedule()
    }

    fun loadSchedule(): Job {
        // The previous request is cancelled first, so a slower earlier schedule cannot overwrite
        // the newer one.
        scheduleJob?.cancel()
        return viewModelScope.launch {
            // With no selected channel the job ends without changing state.
            val channel = channel ?: return@launch
            mutableState.value = State.SCHEDULE_LOADING
            val result = fetchScheduleResource(channel)
            scheduleItems = if (result is NetworkResult.Success) fetchScheduleList(result) else emptyList()
            mutableState.value = if (scheduleItems.isEmpty()) State.SCHEDULE_EMPTY else State.SCHEDULE_LOADED
        }.also { scheduleJob = it }
    }

    /** EPG grid: every channel's schedule from today 00:00 for 30 hours. */
    fun loadSchedules(): Job = viewModelScope.launch {
        mutableState.value = State.ALL_SCHEDULES_LOADING
        val result = fetchAllSchedulesResource()
        schedules = if (result is NetworkResult.Success) {
            // Copied into a LinkedHashMap so the grid keeps the channel order of the result.
            fetchAllSchedulesResult(result.data.third).toMap(LinkedHashMap())
        } else emptyMap()
        mutableState.value =
            if (schedules.isEmpty()) State.ALL_SCHEDULES_EMPTY else State.ALL_SCHEDULES_LOADED
    }

    /** Reloads every schedule (grid), or only the selected channel's (details). */
    fun refresh(allSchedules: Boolean = true) {
        if (allSchedules) loadSchedules() else loadSchedule()
    }

    /**
     * Returns pairs of each enriched channel and its resolved schedule items, in the map's order.
     */
    internal suspend fun LinkedHashMap<ContentItem, List<ContentItem>>.enrichScheduleItems() =
        entries.map { (channel, items) ->
            bindChannelContext(channel) to resolveScheduleBindingContext(items)
        }

    /**
     * Mutates the channel in place and returns the same instance.
     */
    internal fun bindChannelContext(channel: ContentItem): ContentItem = channel.apply {
        val itemContext = bindingContext.plusElement(channel)
        put("channelTitle", itemContext.evaluate(config.channelTitle))
        put("channelImageUrl", itemContext.getUrlOrText(config.channelImage))
    }

    internal fun bindScheduleContext(item: ContentItem): ContentItem = item.apply {
        val properties = config
        val itemContext = bindingContext.plusElement(item)
        // A locale forced by the schedule config wins over the app's current locale.
        val locale = properties.forcedScheduleTimeLocale?.toLocale()
            ?: configRepository.currentLocale.toLocale()
        val startsAt = Date(scheduleStartsAtEpoch)
        val startTime = formatTime(properties, itemContext, startsAt, locale)
        val endTime = formatTime(properties, itemContext, Date(scheduleEndsAtEpoch), locale)
        // Compares the network clock with the start time, so a program starting today uses the
        // today date format.
        val sameDay = networkTimeProvider.get().calendarFromMillis().isSameDay(scheduleStartsAtEpoch.calendarFromMillis())
        val dateFormat = if (sameDay) properties.scheduleTodayDateFormat else properties.scheduleDateFormat
        put("scheduleTitle", itemContext.evaluate(properties.scheduleTitle))
        put("scheduleSubTitle", itemContext.evaluate(properties.scheduleSubTitle))
        put("scheduleDescription", itemContext.evaluate(properties.scheduleDescription))
        put("scheduleImageUrl", itemContext.getUrlOrText(properties.scheduleImage))
        put("scheduleStartsAt", startTime)
        // The duration is formatted as a time in UTC counted from epoch zero: 90 minutes with
        // format "H:mm" gives "1:30". Negative durations count as zero, and a format of hours and
        // minutes shows only the part past whole days.
        put("scheduleDuration", SimpleDateFormat(properties.scheduleDurationFormat, locale)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(getScheduleDuration().coerceAtLeast(0))))
        // Example result: the start date in the chosen format, then ", 20:00 - 21:30".
        put("scheduleAirTime", "${SimpleDateFormat(dateFormat, locale).format(startsAt)}, $startTime - $endTime")
    }

    private fun formatTime(properties: Schedule.Properties, itemContext: BindingContext, date: Date, locale: Locale) =
        if (properties.scheduleTimeFormatLiquid.isNotEmpty()) {
            itemContext.plusElement(ElementFactory.create("time", mapOf("date" to date.time / 1000)))
                .evaluate(properties.scheduleTimeFormatLiquid)
        } else SimpleDateFormat(properties.scheduleTimeFormat, locale).format(date)

    private fun buildDayLabels(): List<String> {
        val properties = config
        val locale = configRepository.currentLocale.toLocale()
        val interval = properties.dateSelectorDateInterval
        // The range is inclusive: past 2 and future 3 give six labels for offsets -2 to 3, with
        // today's label at index 2.
        return (-interval.past..interval.future).map { offset ->
            val day = Calendar.getInstance().apply {
                // Each day is computed from the network clock, not the device clock.
                timeInMillis = networkTimeProvider.get()
                add(Calendar.DAY_OF_YEAR, offset)
            }
            // Only today's label uses the today format.
            val format = if (offset == 0) properties.scheduleTodayDateFormat else properties.scheduleDateFormat
            SimpleDateFormat(format, locale).format(day.time)
        }
    }
}
