/*
 * Reads both dimensions once at construction. For each item it caps an explicit layout width, then
 * adds the gap before every item except the first along the list's axis.
 */
package decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces a list's items by [spaceResId] along its axis (before each item but the first) and caps
 * each item's width at [maxWidthResId].
 */
class SpacingItemDecoration(
    context: Context,
    private val isHorizontal: Boolean,
    @DimenRes spaceResId: Int,
    @DimenRes maxWidthResId: Int,
) : RecyclerView.ItemDecoration() {

    private val space = context.resources.getDimensionPixelSize(spaceResId)
    private val maxWidth = context.resources.getDimensionPixelSize(maxWidthResId)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only an explicit pixel width above the cap is cut; MATCH_PARENT and WRAP_CONTENT are
        // negative and are left as they are.
        view.layoutParams?.let { if (it.width > maxWidth) it.width = maxWidth }
        // Covers both the first item (position 0) and a view with no adapter position (-1).
        if (parent.getChildAdapterPosition(view) <= 0) return
        if (isHorizontal) outRect.left = space else outRect.top = space
    }
}
