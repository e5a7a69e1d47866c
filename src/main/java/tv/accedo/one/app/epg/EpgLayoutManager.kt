/*
 * A vertical linear layout manager for the nested schedule list that adjusts focus behaviour. When
 * a focused child asks to be scrolled into view, the requested rectangle is grown by 50 pixels
 * above and below, so scrolling leaves that margin around it. A failed downward focus search keeps
 * focus on the current item instead of moving out of the list.
 */
package tv.accedo.one.app.epg

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class EpgLayoutManager(context: Context) : LinearLayoutManager(context, VERTICAL, false) {

    override fun requestChildRectangleOnScreen(
        parent: RecyclerView,
        child: View,
        rect: Rect,
        immediate: Boolean,
        focusedChildVisible: Boolean
    ): Boolean {

        val newRect = Rect(rect.left, rect.top - 50, rect.right, rect.bottom + 50)

        return super.requestChildRectangleOnScreen(parent, child, newRect, immediate, focusedChildVisible)

    }

    override fun onFocusSearchFailed(
        focused: View,
        focusDirection: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): View? {
        return when (focusDirection) {
            View.FOCUS_DOWN -> {
                focused
            }
            else -> super.onFocusSearchFailed(focused, focusDirection, recycler, state)
        }
    }
}
