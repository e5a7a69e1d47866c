/*
 * Extension helpers that build and shift Calendar values, plus a factory for an ISO-style UTC
 * formatter. Most setters mutate the receiver and return it, so they chain, as startOfDay does,
 * and they change the caller's instance.
 */
package app.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Mutates and returns the receiver; out-of-range days roll over, e.g. Jan 31 plus 1 gives Feb 1,
 * and negative values go back.
 */
fun Calendar.addDays(daysToAdd : Int) = this.apply {
    this.add(Calendar.DAY_OF_MONTH, daysToAdd)
}

/**
 * Works on a fresh Calendar, so the receiver Date is unchanged and a new Date is returned.
 */
fun Date.addDaysToDate(daysToAdd : Int) = this.calendarFromDate().addDays(daysToAdd).toDate()


fun Calendar.addHours(hoursToAdd : Int) = this.apply {
    this.add(Calendar.HOUR, hoursToAdd)
}

/**
 * The zone is set after the time, so the instant stays the same and only the field values change
 * to that zone.
 */
fun Long.calendarFromMillis(
    timeZone : TimeZone = TimeZone.getDefault()
) = Calendar.getInstance().apply {
    this.timeInMillis = this@calendarFromMillis
    this.timeZone = timeZone
}

fun Date.calendarFromDate(
    timeZone: TimeZone = TimeZone.getDefault()
) = Calendar.getInstance().apply {
    this.time = this@calendarFromDate
    this.timeZone = timeZone
}

fun Calendar.toDate() = this.time

/**
 * Compares fields in each calendar's own zone, so the same instant in two zones can count as
 * different days.
 */
fun Calendar.isSameDay(other : Calendar) =
    this.get(Calendar.YEAR) == other.get(Calendar.YEAR) &&
            this.get(Calendar.MONTH) == other.get(Calendar.MONTH) &&
            this.get(Calendar.DAY_OF_MONTH) == other.get(Calendar.DAY_OF_MONTH)



fun Calendar.setHour(hour : Int) : Calendar {
    this.set(Calendar.HOUR_OF_DAY, hour)
    return this
}


fun Calendar.setMillisecond(millisecond : Int) : Calendar {
    this.set(Calendar.MILLISECOND, millisecond)
    return this
}


fun Calendar.setMinute(minute : Int) : Calendar {
    this.set(Calendar.MINUTE, minute)
    return this
}

fun Calendar.setSecond(second : Int) : Calendar {
    this.set(Calendar.SECOND, second)
    return this
}

/**
 * Clears the time of day in the calendar's own zone, mutating the receiver.
 */
fun Calendar.startOfDay() =
    this.setHour(0).setMinute(0).setSecond(0).setMillisecond(0)

/**
 * Utility method to create an ISO 8601 date-time in UTC (format: "yyyy-MM-dd'T'HH:mm:ss'Z'")
 */
fun createIsoFormat(): SimpleDateFormat {
    // The quoted 'Z' is a literal, so it is correct only because the zone is forced to UTC; each
    // call returns a new, unshared formatter.
    return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
}
