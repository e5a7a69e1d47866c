/*
 * Polls once a second on the main thread for which of an adapter's schedule items are on air.
 * Items that newly came on air get a row refresh. The listener then receives the first item that
 * was on air on the previous tick and the first item on air now, each with its list index. Because
 * the ticker reposts itself until it is removed, every start needs a matching stop.
 */
package app.epg

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.extensions.isOnAir
import app.guide.ui.ScheduleAdapter as GuideScheduleAdapter
import tv.accedo.one.core.model.content.ContentItem

class ScheduleDiffNotifier(
    private val adapter: RecyclerView.Adapter<*>,
) {

    private val handler = Handler(Looper.getMainLooper())
    var listener: ((ContentItem?, Int, ContentItem?, Int) -> Unit)? = null

    private var previousItems: Set<ContentItem> = setOf()

    private val ticker = object : Runnable {
        override fun run() {
            readUpdates()
            // Reposts after the check, so each tick runs one second after the previous one
            // finished.
            handler.postDelayed(this, 1_000)
        }
    }

    fun start() {
        // Removing first keeps repeated start calls from running two tick chains.
        handler.removeCallbacks(ticker)
        ticker.run()
    }

    fun stop() {
        handler.removeCallbacks(ticker)
    }

    // Refreshes items that went on air and reports the change of the first on-air item.
    fun readUpdates() {
        // toSet keeps list order, so firstOrNull below gives the earliest on-air item in the list.
        val currentItems = adapter.schedule.filter { it.isOnAir() }.toSet()

        (currentItems - previousItems).forEach {
            val index = adapter.schedule.indexOf(it)
            // Only items that were not on air on the last tick are refreshed; an index of -1 means
            // the item has left the list.
            if (index != -1) adapter.notifyItemChanged(index, Unit)
        }

        val oldContent = previousItems.firstOrNull()
        // Gives -1 when there was no on-air item or it is no longer in the list.
        val oldListIndex = oldContent?.let { adapter.schedule.indexOf(it) } ?: -1

        val newContent = currentItems.firstOrNull()
        val newListIndex = newContent?.let { adapter.schedule.indexOf(it) } ?: -1

        previousItems = currentItems

        listener?.invoke(oldContent, oldListIndex, newContent, newListIndex)
    }

    /**
     * Other adapter types yield an empty list, so nothing is refreshed and both reported items are
     * null.
     */
    val RecyclerView.Adapter<*>.schedule: List<ContentItem>
        get() = when (this) {
            is ScheduleAdapter -> schedules
            is GuideScheduleAdapter -> getSchedule()
            else -> emptyList()
        }
}
