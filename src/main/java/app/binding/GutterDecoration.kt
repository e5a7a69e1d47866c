/*
 * Adds a fixed gutter after every item except the last in a RecyclerView: to the right of each
 * item in horizontal lists and below it in vertical ones. Left and top offsets are always zero, so
 * no space precedes the first item.
 */
package app.binding

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GutterDecoration(
    private val gutter: Int,
    private val orientation: Int = RecyclerView.HORIZONTAL,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val itemCount: Int = state.itemCount
        val isLast = position == itemCount - 1

        outRect.left = 0
        outRect.top = 0

        if (orientation == RecyclerView.HORIZONTAL && !isLast) {
            outRect.right = gutter
        }

        if (orientation == RecyclerView.VERTICAL && !isLast) {
            outRect.bottom = gutter
        }
    }

}
