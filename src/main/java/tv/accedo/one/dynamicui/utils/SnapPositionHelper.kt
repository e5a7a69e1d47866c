/*
 * Extends LinearSnapHelper so that it remembers the RecyclerView it is attached to and that view's
 * LinearLayoutManager. Position lookup, programmatic snapping and scroll listeners all rely on
 * those two fields. attachToRecyclerView must run first, or the other methods quietly do nothing
 * or return -1.
 */
package tv.accedo.one.dynamicui.utils

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import app.binding.PageChangeListener

class SnapPositionHelper : LinearSnapHelper() {

    var recyclerView: RecyclerView? = null
    var layoutManager: LinearLayoutManager? = null

    /**
     * layoutManager is cast safely, so it is null for non-linear managers, and then scrollAndSnap
     * and snapToView do nothing.
     */
    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
    }

    /**
     * Each call registers one more scroll listener; if nothing is attached yet, the listener is
     * dropped.
     */
    fun setOnSnapPositionChangeListener(onSnapPositionChangeListener: PageChangeListener) {
        recyclerView?.addOnScrollListener(
            SnapOnScrollListener(
                this,
                SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL,
                onSnapPositionChangeListener
            )
        )
    }

    /**
     * Returns -1 when detached or when no view is found to snap to.
     */
    fun getSnapPosition(): Int {
        val layoutManager = recyclerView?.layoutManager ?: return -1
        val snapView = findSnapView(layoutManager) ?: return -1
        return layoutManager.getPosition(snapView)
    }

    fun scrollAndSnap(position: Int) {
        val recyclerView = this.recyclerView ?: return
        val layoutManager = this.layoutManager ?: return
        recyclerView.scrollToPosition(position)
        // Snap once the scroll has been applied to the layout
        recyclerView.post {
            // The view is null if the position still isn't laid out, and then no snap happens.
            layoutManager.findViewByPosition(position)?.let { view ->
                snapToView(view)
            }
        }
    }

    fun snapToView(view: View) {
        val recyclerView = this.recyclerView ?: return
        val layoutManager = this.layoutManager ?: return
        // A null distance becomes zero, so smoothScrollBy(0, 0) runs.
        val snapDistance = calculateDistanceToFinalSnap(layoutManager, view) ?: intArrayOf(0, 0)
        recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1])
    }
}
