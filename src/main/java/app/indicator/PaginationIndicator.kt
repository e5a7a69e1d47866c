/*
 * Draws a centred row of dots that follows a RecyclerView slider. update attaches a scroll
 * listener to the slider, and every scroll only invalidates; onDraw then asks the layout manager
 * which item is in view and fills that dot. The view is exactly one dot tall and as wide as its
 * parent allows. Nothing is drawn for zero or one item.
 */
package app.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.ViewUtils
import app.extensions.getColor
import theme.ButtonColors

/**
 * A row of dots under a slider, one per item, the dot of the item in view filled.
 */
class PaginationIndicator(context: Context) : View(context) {
    private val dotSize = ViewUtils.dpToPx(context, 8)
    private val spacing = ViewUtils.dpToPx(context, 8)
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = getColor(ButtonColors.highlight) }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ViewUtils.getViewColorWithOpacity(this@PaginationIndicator, ButtonColors.highlight, 0.3f)
    }
    private var recyclerView: RecyclerView? = null
    private var hiddenChildren = 0
    private var looped = false
    private var totalItems = 0
    /**
     * Only redraws; the selected dot is never stored and is worked out again on every draw.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = invalidate()
    }

    /**
     * Follows [rv]'s scrolling over [totalItems] items; the first [hiddenChildren] positions are
     * not items, and in a [looped] slider positions repeat the items.
     */
    fun update(rv: RecyclerView, hiddenChildren: Int, looped: Boolean, totalItems: Int) {
        // The listener moves only when the slider changes, so repeated updates for the same list
        // don't stack duplicate listeners.
        if (recyclerView !== rv) {
            recyclerView?.removeOnScrollListener(scrollListener)
            rv.addOnScrollListener(scrollListener)
            recyclerView = rv
        }
        this.hiddenChildren = hiddenChildren
        this.looped = looped
        this.totalItems = totalItems
        requestLayout()
        invalidate()
    }

    /** The item in view: the first fully visible one, else the first visible one. */
    fun selectedIndex(): Int {
        // Without a LinearLayoutManager the first dot is always the selected one.
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager ?: return 0
        val position = layoutManager.findFirstCompletelyVisibleItemPosition()
            .takeIf { it >= 0 } ?: layoutManager.findFirstVisibleItemPosition().coerceAtLeast(0)
        val index = position - hiddenChildren
        // floorMod keeps looped indexes in range even when negative: with 5 items and 1 hidden
        // child, position 12 gives 11, then 1, and position 0 gives -1, then 4. Non-looped indexes
        // are clamped to 0 through totalItems - 1, and to 0 when there are no items.
        return if (looped && totalItems > 0) Math.floorMod(index, totalItems) else index.coerceIn(0, (totalItems - 1).coerceAtLeast(0))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is exactly one dot; width follows the parent's spec, with the suggested minimum
        // width as fallback.
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), dotSize)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (totalItems <= 1) return
        // With 3 items and dots and gaps of 16 px: 3 × 16 + 2 × 16 = 80 px. The starting x is the
        // left edge of the centred row plus half a dot, which is the first dot's centre.
        val rowWidth = totalItems * dotSize + (totalItems - 1) * spacing
        var x = (width - rowWidth) / 2f + dotSize / 2f
        val selected = selectedIndex()
        for (i in 0 until totalItems) {
            canvas.drawCircle(x, dotSize / 2f, dotSize / 2f, if (i == selected) selectedPaint else dotPaint)
            x += dotSize + spacing
        }
    }
}
