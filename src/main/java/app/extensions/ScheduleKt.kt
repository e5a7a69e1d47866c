package app.extensions

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import logging.Logger
import tv.accedo.one.core.model.content.ContentItem

/**
 * Keeps items whose start, shifted back by dayOffset days, falls on the same calendar day as now
 * in the default time zone. Example: dayOffset 1 keeps items starting tomorrow.
 */
fun List<ContentItem>.filterScheduledItems(dayOffset : Int, now : Long = System.currentTimeMillis()): List<ContentItem> =
    this.filter {
        try {
            val date = now.calendarFromMillis()

            // shift the start date back by the offset and compare it with the current day
            val startDate = it.scheduleStartsAtEpoch.calendarFromMillis()
            // addDays mutates startDate in place, which is fine because it is a fresh calendar per
            // item.
            startDate.addDays(-1 * dayOffset).isSameDay(date)
        } catch (e : Exception) {
            Logger.instance.logError(e, "Error while applying filter on scheduled content item.")
            false
        }
    }

/**
 * Utility method to create a formatter that will generate hour-blocks in UTC.
 */
fun createHourlyFormat(): SimpleDateFormat {
    // Minutes and seconds are literal zeros, so any time in 14:37 UTC formats as "...T14:00:00Z".
    return SimpleDateFormat("yyyy-MM-dd'T'HH:00:00'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
}

/**
 * @return Duration of the scheduleItem in milliseconds.
 */
fun ContentItem.getScheduleDuration(): Long {
    // Negative if the end precedes the start; no check is made.
    return this.scheduleEndsAtEpoch - this.scheduleStartsAtEpoch
}
/**
 * Strict comparison, so an item ending exactly at the timestamp has not ended yet.
 */
fun ContentItem.hasEndedBefore(currentTimestamp: Long) = scheduleEndsAtEpoch < currentTimestamp


/**
 * @return Check if the broadcast is live at the given timestamp.
 */
fun ContentItem.isLiveAt(currentTimestamp: Long) =
        scheduleStartsAtEpoch <= currentTimestamp && currentTimestamp < scheduleEndsAtEpoch

/**
 * @return Check if the broadcast is live at the the current time.
 */
fun ContentItem.isOnAir() = isLiveAt(System.currentTimeMillis())

/**
 * @return `true` if playback is possible before broadcast start time or after broadcast end time.
 */
fun ContentItem.isPlayableNow() : Boolean {
    val now = System.currentTimeMillis()
    // Never true during the broadcast window itself, nor exactly at its start or end instant.
    return (playableBeforeBroadcast && now < this.scheduleStartsAtEpoch) || (playableAfterBroadcast && now > this.scheduleEndsAtEpoch)
}
