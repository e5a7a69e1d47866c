/*
 * Keeps in-memory caches of EPG channels and channel schedules, loaded from the content service on
 * first request and served from maps afterwards. Each public getter wraps its data with the
 * response handler, and on an exception it logs the error and returns the handler's result
 * instead. getScheduleByPeriod loads the channel list first, then each channel's schedule for one
 * shared time window, all under a mutex. No shown method evicts cached entries, so anything
 * fetched once is reused for the repository's lifetime.
 */
package app.repository

import app.api.ContentService
import app.api.NetworkResponseHandler
import app.api.NetworkResult
import app.api.getOrThrow
import app.debug.DebugFlags
import app.extensions.addDays
import app.extensions.addHours
import app.extensions.calendarFromMillis
import app.extensions.createHourlyFormat
import app.extensions.filterScheduledItems
import app.extensions.startOfDay
import logging.Logger
import kotlinx.coroutines.sync.Mutex
import tv.accedo.one.core.model.content.ContentItem
import java.util.Date
import javax.inject.Provider

open class EpgRepository(
    private val contentService: ContentService,
    private val responseHandler: NetworkResponseHandler,
    private val networkTimeProvider: Provider<Long>
) {
    /**
     * Only getScheduleByPeriod takes this lock; the other getters read and write the caches
     * without it.
     */
    private val mutex: Mutex = Mutex()
    private val channels = mutableListOf<ContentItem>()
    /**
     * Keyed by channel id and holding the unfiltered schedule, so every dayOffset for a channel is
     * served from one cached fetch.
     */
    private val schedulesByChannel = mutableMapOf<String, List<ContentItem>>()
    /**
     * Keyed by "channelId-from-until", so each distinct window is its own entry, for example
     * "ch1-1000-2000".
     */
    private val schedulesByChannelAndPeriod = mutableMapOf<String, List<ContentItem>>()

    /**
     * Returns the same mutable list that getChannels fills, not a copy.
     */
    fun getCachedChannels() = channels

    open suspend fun getChannels(): NetworkResult<List<ContentItem>> {
        return try {
            // An empty list counts as not yet loaded, so if the service returns no channels, every
            // call fetches again.
            val result = if (channels.isEmpty()) {
                val response = fetchAll { page, pageSize ->
                    contentService.getChannels(page = page, pageSize = pageSize)
                }
                channels.clear()
                channels.addAll(response.data)
                response.data
            } else channels

            responseHandler.success(result)
        } catch (e: Exception) {
            Logger.exception(e)
            return responseHandler.handleException(e)
        }
    }

    open suspend fun getScheduleByChannel(channelId: String, dayOffset: Int): NetworkResult<List<ContentItem>> {
        return try {
            val cache = schedulesByChannel[channelId]
            val channelSchedule = if (cache != null) cache else {
                // The page size passed in by fetchAll is ignored here; requests always use 100.
                val response = fetchAll { page, _ ->
                    contentService.getChannelSchedule(channelId = channelId, page = page, pageSize = 100)
                }
                schedulesByChannel[channelId] = response.data
                response.data
            }

            // The dayOffset filter is applied to the cached list on each call rather than stored.
            return responseHandler.success(channelSchedule.filterScheduledItems(dayOffset = dayOffset))
        } catch (e: Exception) {
            Logger.exception(e)
            return responseHandler.handleException(e)
        }
    }

    open suspend fun getScheduleByChannelAndPeriod(
        channelId: String,
        from: Long,
        until: Long
    ): NetworkResult<List<ContentItem>> {
        // The key uses raw milliseconds, so two windows that differ by a single millisecond miss
        // each other's cache entry.
        val cacheKey = "$channelId-$from-$until"
        return try {
            val cached = schedulesByChannelAndPeriod[cacheKey]
            val channelSchedule = if (cached != null) {
                Logger.debug("getScheduleByChannelAndPeriod() reading from cache for ${describePeriod(channelId, from, until)}")
                cached
            } else {
                Logger.debug("getScheduleByChannelAndPeriod() fetching from core for ${describePeriod(channelId, from, until)}")
                val response = fetchAll { page, _ ->
                    contentService.getChannelScheduleBetween(channelId = channelId, page = page, pageSize = 100,
                            from = formatTime(from), until = formatTime(until))
                }
                schedulesByChannelAndPeriod[cacheKey] = response.data
                response.data
            }
            responseHandler.success(channelSchedule)
        } catch (e: Exception) {
            Logger.error("Error during getScheduleByChannelAndPeriod() for ${describePeriod(channelId, from, until)}", e)
            return responseHandler.handleException(e)
        }
    }

    // Request schedule for all channels, with default start time of the beginning of the current day and until 1.25 days (one day and six hours) ahead.
    open suspend fun getScheduleByPeriod(
        from: Long = networkTimeProvider.get().calendarFromMillis().startOfDay().timeInMillis,
        until: Long = networkTimeProvider.get().calendarFromMillis().startOfDay().addDays(1).addHours(6).timeInMillis
    ): NetworkResult<Triple<Long, Long, LinkedHashMap<ContentItem, List<ContentItem>>>> {
        // The lock is taken before try, so the finally block only unlocks a mutex this call
        // actually holds; a concurrent caller suspends here until then.
        mutex.lock()
        return try {
            // Channels are queried one after another, and the linked map preserves the order
            // returned by getChannels.
            val allSchedules = getChannels().getOrThrow()
                .associateTo(linkedMapOf()) { channel ->
                    channel to getScheduleByChannelAndPeriod(channel.id, from, until).getOrThrow()
                }

            // The dump of every programme is built only when this debug flag is on.
            if (DebugFlags.allSchedulesLogs) {
                Logger.debug(
                    "AllSchedules: %s",
                    allSchedules.entries.joinToString("\n") { (k, v) ->
                        "\n === ChannelId: ${k.id}, from: ${formatTime(from)}, until: ${formatTime(until)}, Items:\n${v.joinToString("\n") { schedule -> "startsAt: ${schedule.scheduleStartsAt}; \tendAt: ${schedule.scheduleEndsAt}; \tProgram: ${schedule.title};" }}"
                    }
                )
            }

            // from and until are returned with the map so callers know which window was used,
            // including when the defaults were applied.
            responseHandler.success(Triple(from, until, allSchedules))

        } catch (e: Exception) {
            Logger.exception(e)
            return responseHandler.handleException(e)
        } finally {
            mutex.unlock()
        }
    }

    /**
     * A new formatter is created on every call.
     */
    private fun formatTime(millis: Long): String = createHourlyFormat().format(Date(millis))

    /**
     * Used only to build log messages.
     */
    private fun describePeriod(channelId: String, from: Long, until: Long): String {
        val fromDate = from.calendarFromMillis().time
        val fromFormatted = formatTime(from)
        val untilDate = until.calendarFromMillis().time
        val untilFormatted = formatTime(until)
        return "ChannelId: "+channelId +", from: "+fromDate+" ("+fromFormatted+"), until: "+untilDate+" ("+untilFormatted+")\""

    }

    companion object
}
