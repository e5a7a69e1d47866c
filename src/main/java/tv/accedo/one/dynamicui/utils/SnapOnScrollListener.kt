/*
 * Reports snap-position changes of a RecyclerView to a PageChangeListener. Depending on the
 * Behavior, it checks on every scroll callback or only once the list goes idle.
 */
package tv.accedo.one.dynamicui.utils

import androidx.recyclerview.widget.RecyclerView
import app.binding.PageChangeListener

/**
 * Tells [listener] the new snap position of [snapHelper]'s list whenever it changes: while
 * scrolling, or only once the scroll settles.
 */
class SnapOnScrollListener(
    private val snapHelper: SnapPositionHelper,
    private val behavior: Behavior,
    private val listener: PageChangeListener,
) : RecyclerView.OnScrollListener() {

    enum class Behavior { NOTIFY_ON_SCROLL, NOTIFY_ON_SCROLL_STATE_IDLE }

    /**
     * Starts at NO_POSITION so the first real snap position is always reported.
     */
    private var snapPosition = RecyclerView.NO_POSITION

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL) notifyIfChanged()
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
            notifyIfChanged()
        }
    }

    private fun notifyIfChanged() {
        val position = snapHelper.getSnapPosition()
        // NO_POSITION is ignored, and an unchanged position is not reported again, so the listener
        // hears each page change once.
        if (position != RecyclerView.NO_POSITION && position != snapPosition) {
            snapPosition = position
            listener.onPageChanged(position)
        }
    }
}
