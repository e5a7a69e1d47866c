/*
 * Posts a one-shot callback on the main thread a few seconds after the next midnight, with the
 * current time read from the injected network time provider. Register a listener, then call
 * scheduleNextDateChange. Each call first drops any pending post, so at most one is queued. The
 * callback does not reschedule itself, so each following day needs another call.
 */
package app.epg

import android.os.Handler
import android.os.Looper
import app.extensions.addDays
import app.extensions.calendarFromMillis
import app.extensions.startOfDay
import logging.Logger
import javax.inject.Provider

class DateChangeNotifier(private val networkTimeProvider: Provider<Long>) {
    private val handler = Handler(Looper.getMainLooper())
    private val callback = Runnable(::dispatchDateChange)

    // Added on top of the time until midnight so the callback runs once the date has changed.
    private val extraDelayMillis = 3_000L

    private var onDateChange: (() -> Unit)? = null

    fun setOnDateChange(listener: () -> Unit) {
        onDateChange = listener
    }

    fun scheduleNextDateChange() {
        handler.removeCallbacks(callback)

        val now = networkTimeProvider.get().calendarFromMillis()
        // Reads the provider a second time; midnight is the start of the day after that second
        // reading.
        val midnight = networkTimeProvider.get().calendarFromMillis().addDays(1).startOfDay()

        val currentTimeMillis = now.timeInMillis
        val midnightTimeMillis = midnight.timeInMillis

        Logger.log("DateChangeNotifier started, there are ${(midnightTimeMillis - currentTimeMillis) / 1000} seconds until midnight.")
        handler.postDelayed(callback, midnightTimeMillis - currentTimeMillis + extraDelayMillis)
    }

    fun cancel() {
        handler.removeCallbacks(callback)
    }

    private fun dispatchDateChange() {
        Logger.log("DateChangeNotifier's date change callback executed.")
        onDateChange?.invoke()
    }
}
