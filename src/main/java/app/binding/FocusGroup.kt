/*
 * Remembers which child of a ViewGroup last held focus and sends focus back to that child when the
 * group is re-entered. The position is kept per focusGroupId in companion maps that every instance
 * and GridRenderer share. saveFocusedPosition writes a column, plus a row for multi-row
 * GridLayouts. requestFocusInGroup clamps that position to the current size, focuses the matching
 * view, and falls back to the supplied super delegate.
 */
package app.binding

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.min
import app.factory.ViewTags
import androidx.core.view.children
import androidx.gridlayout.widget.GridLayout

internal class FocusGroup(
    val viewGroup: ViewGroup,
    var focusGroupId: Int
) {

    companion object {
        /**
         * Static per-id storage, so a position saved by one instance is restored by any later
         * instance with the same focusGroupId.
         */
        val lastColumns = mutableMapOf<Int, Int>()
        val lastRows = mutableMapOf<Int, Int>()
    }

    init {
        viewGroup.isFocusable = true
        viewGroup.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    }

    fun addFocusables(
        views: ArrayList<View>?,
        superDelegate: () -> Unit
    ) {
        // While focus is outside the group, only the group itself is offered, so entering it goes
        // through requestFocusInGroup instead of to the nearest child.
        if (viewGroup.findFocus() == null) {
            views?.add(viewGroup)
        } else {
            superDelegate.invoke()
        }
    }

    fun findViewAt(column: Int, row: Int): View? {
        return when (viewGroup) {
            is RecyclerView -> viewGroup.layoutManager?.findViewByPosition(column) //Find view only for RecyclerView
            is GridLayout -> {
                viewGroup.children.find {
                    it.getTag(ViewTags.COLUMN) == column && it.getTag(
                        ViewTags.ROW
                    ) == row
                } ?: viewGroup.getChildAt(0)
            }
            else -> viewGroup.getChildAt(column)
        }
    }

    fun getItemCount(): Int {
        // For a GridLayout this is the column count, not the child count, so requestFocusInGroup
        // clamps only the column against it.
        return when (viewGroup) {
            is RecyclerView -> viewGroup.layoutManager?.itemCount ?: 0
            is GridLayout -> viewGroup.columnCount
            else -> viewGroup.childCount
        }
    }

    fun getRowCount(): Int {
        return when (viewGroup) {
            is GridLayout -> viewGroup.rowCount
            else -> 1
        }
    }

    fun requestFocusInGroup(
        direction: Int,
        previouslyFocusedRect: Rect?,
        superDelegate: () -> Boolean
    ): Boolean {
        var result = true

        val columnSize = getItemCount()
        val lastCol = lastColumns[focusGroupId] ?: 0
        // A saved column of 7 in a group of 5 items becomes 4.
        val column = min(columnSize - 1, lastCol)

        val rowSize = getRowCount() - 1
        val lastRow = lastRows[focusGroupId] ?: 0
        val rowX = min(rowSize, lastRow)

        when (val target = findViewAt(column, rowX)) {
            // The position is not bound yet, so the lookup is retried once after 50 ms and false
            // is returned now.
            null -> {
                /* The target is not bound yet, set focus after it is bound */
                viewGroup.postDelayed({
                    val loadedTarget = findViewAt(column, rowX)
                    loadedTarget?.requestFocus() ?: superDelegate.invoke()
                }, 50)
                result = false
            }
            else -> {
                val focused: Boolean = target.requestFocus(
                    direction,
                    previouslyFocusedRect
                )
                if (!focused) result = superDelegate.invoke()
            }
        }

        return result
    }

    fun saveFocusedPosition(
        view: View?
    ) {
        val pos = when (viewGroup) {
            is RecyclerView -> {
                view?.let { viewGroup.getChildViewHolder(it).layoutPosition } ?: 0
            }
            is GridLayout -> {
                (view?.getTag(ViewTags.COLUMN) as? Int) ?: 0
            }
            else -> {
                viewGroup.indexOfChild(view)
            }
        }
        lastColumns[focusGroupId] = pos
        // Rows are recorded only for multi-row GridLayouts; other groups leave the stored row
        // untouched.
        if (viewGroup is GridLayout && viewGroup.rowCount > 1) {
            lastRows[focusGroupId] = (view?.getTag(ViewTags.ROW) as? Int) ?: 0
        }
    }

}
