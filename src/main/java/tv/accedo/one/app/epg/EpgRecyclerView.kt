package tv.accedo.one.app.epg

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.extensions.findAncestorOfType
import app.ui.style.isDescendantOf

/**
 * Custom RecyclerView that handles focus behavior for the Electronic Program Guide (EPG)
 *
 * This class extends the standard RecyclerView to provide custom focus handling
 * specifically for TV navigation and EPG interaction requirements:
 * - Returns focus to the selected/checked child when possible
 * - Handles focus navigation between the EPG recycler view and parent container
 * - Prevents focus traps by allowing proper disengagement when needed
 */
class EpgRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Finds a child element that is in a checked state
     *
     * This method is used to locate the currently selected EPG program/schedule
     * within the recycler view so that focus can be properly restored
     */
    private fun findCheckedChild() = children.firstOrNull { it is Checkable && it.isChecked }

    /**
     * Controls whether this view's children can receive focus
     *
     * Adds the view itself as focusable when no child has focus but a checked
     * child exists, otherwise defers to the super class for standard behavior
     */
    override fun addFocusables(views: ArrayList<View>?, direction: Int, focusableMode: Int) {
        // While nothing inside has focus and a checked child exists, only this view is offered as
        // a target. onRequestFocusInDescendants then moves focus to the checked child instead of
        // the nearest item.
        if (findFocus() == null && findCheckedChild() != null)
            views?.add(this) // Route focus through this view to the checked child
        else
            super.addFocusables(views, direction, focusableMode)
    }

    /**
     * Handles focus navigation within the EPG
     *
     * This override ensures that focus can properly navigate between the EPG content
     * and other areas of the UI like top navigation or similar
     * without getting trapped within the EPG component
     */
    override fun focusSearch(focused: View?, direction: Int): View? {
        val next = super.focusSearch(focused, direction) ?: return null
        // Without a focused view there is no rectangle to adjust, so the default result stands.
        if (focused == null) return next

        val isNextDescendantOfRecyclerView = isDescendantOf(next, this)
        // True when next has an EpgRecyclerView ancestor but is not a descendant of this view.
        val canDisengage = next.findAncestorOfType(EpgRecyclerView::class.java) != null
                && !isNextDescendantOfRecyclerView

        when {
            // Allow focus to move upwards to the parent container (ie navigation) beyond the top child
            direction == View.FOCUS_UP && canDisengage -> {
                // height() is read after top has already moved, so the rect collapses. For
                // example, 200..300 becomes 100..100, a line one item-height above, and the search
                // runs from the root.
                val focusedRect =
                    Rect().also { focused.getGlobalVisibleRect(it) }.apply { top -= height(); bottom -= height() }
                return FocusFinder.getInstance()
                    .findNextFocusFromRect(rootView as ViewGroup, focusedRect, direction)
            }
            // Keep focus on the current view instead of moving downwards beyond the bottom child
            direction == View.FOCUS_DOWN && canDisengage -> return focused
        }
        return next
    }

    /**
     * Controls how focus is given to a recycler view when requested
     *
     * If a checked child exists (the current selected program), focus is given to it.
     * If no checked child exists, the normal focus behaviour is applied.
     */
    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        // Reports success even if the checked child does not accept focus.
        findCheckedChild()?.apply {
            requestFocus()
            return true
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }
}
