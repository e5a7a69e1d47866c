/*
 * Splits a fixed gap across grid columns and adds it above every row after the first, reading the
 * column count from the layout manager.
 */
package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Puts [setSpacing] pixels between the columns and between the rows of a grid. */
class SpacingDecoration : RecyclerView.ItemDecoration() {
    private var spacing = 0

    fun setSpacing(spacing: Int) {
        this.spacing = spacing
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val columns = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        // The column comes from the adapter position, so every item is assumed to span one cell.
        // Example: spacing 30 with 3 columns gives left/right offsets of 0/20, 10/10 and 20/0,
        // which is 20 pixels per column.
        val column = position % columns
        // Each column gives up the same width, so the columns stay equally wide.
        outRect.left = column * spacing / columns
        outRect.right = spacing - (column + 1) * spacing / columns
        outRect.top = if (position >= columns) spacing else 0
    }
}
