/*
 * Tells an ItemTouchHelper which rows of a list may be swiped left or right, and reports a
 * finished swipe as an adapter position; dragging is always refused. A holder that does not
 * implement ItemHolder is never swipeable.
 */
package app.downloads.list

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe handling of the downloads list: a row whose holder reports itself selected (a single
 * download, not a header or a collection) can be swiped away, which hands its position to [onSwiped].
 */
class DownloadListCallback(
    private val onSwiped: (position: Int) -> Unit
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    interface ItemHolder {
        fun isSelected(): Boolean
    }

    /**
     * Returning 0 turns swiping off for this row; unselected holders and non-ItemHolder holders
     * both get 0, and the rest get the LEFT or RIGHT directions passed to the constructor.
     */
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if ((viewHolder as? ItemHolder)?.isSelected() == true) super.getSwipeDirs(recyclerView, viewHolder) else 0

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    /**
     * The position is the row's place in its own adapter, which can be NO_POSITION once the row is
     * no longer bound.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) =
        onSwiped(viewHolder.bindingAdapterPosition)
}
