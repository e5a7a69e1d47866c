/*
 * Lays out the non-GONE children top to bottom inside the padding, each as wide as the layout and
 * spaced by its vertical margins. onMeasure adds the child heights into contentHeight, and
 * onLayout places the children. After each layout and each scroll change, updateVisibility marks
 * children outside an extended viewport as INVISIBLE, and drawChild skips the same children. The
 * viewport test reaches one viewport height above and one below the visible area.
 */
package app.layout

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import tv.accedo.one.dynamicui.components.page.ScrollableLayout

/**
 * Stacks its children vertically and only shows those inside the viewport.
 */
open class VerticalStackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ScrollableLayout(context, attrs, defStyleAttr, defStyleRes) {

    override var contentHeight = 0
    override var contentWidth = 0
    /**
     * Set only in onMeasure, so isInViewport uses the height from the last measure pass.
     */
    private var viewportHeight = 0

    /**
     * Only draw children which are located inside the layout viewport.
     */
    override fun drawChild(canvas: Canvas?, child: View?, drawingTime: Long): Boolean {
        return if (child != null && isInViewport(child)) {
            super.drawChild(canvas, child, drawingTime)
        } else {
            false
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: LayoutParams): LayoutParams {
        return MarginLayoutParams(p)
    }

    fun addViews(views: List<View>) {
        for (v in views) {
            val layoutParams = v.layoutParams ?: generateDefaultLayoutParams()

            // Passing true holds back a layout request for each child; the single requestLayout
            // below covers the whole batch.
            addViewInLayout(v, -1, layoutParams, true)
        }

        requestLayout()
    }

    /**
     * Hide/show children according to their position relative to the viewport.
     */
    fun updateVisibility() {
        for (child in children) {
            if (child.visibility != View.GONE) {
                // GONE children keep that state; only VISIBLE and INVISIBLE are switched here.
                child.visibility = if (isInViewport(child)) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    /**
     * Adds up top offsets along the parent chain until it reaches a direct child, so v must be a
     * descendant of this layout.
     */
    fun offsetTop(v: View): Int {
        return if (v.parent === this) {
            v.top
        } else {
            v.top + offsetTop(v.parent as View)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var top = paddingTop
        val left = paddingStart
        val right = measuredWidth - paddingEnd
        val bottom = measuredHeight - paddingBottom

        for (v in children) {
            if (v.visibility != View.GONE) {
                // Every child is assumed to carry MarginLayoutParams, which the
                // generateLayoutParams overrides and addViews supply.
                val params = v.layoutParams as MarginLayoutParams
                val y = top + params.topMargin

                v.layout(
                    left,
                    y,
                    right,
                    y + v.measuredHeight
                )

                top = y + v.measuredHeight + params.bottomMargin
            }
        }

        scrollChildIntoView(focusedChild, findFocus())
        // Child positions have just changed, so viewport membership is checked again.
        updateVisibility()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        contentHeight = paddingTop + paddingBottom

        val widthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
        // An UNSPECIFIED height lets children take their natural height, so contentHeight can
        // exceed the layout's own height and the content can scroll.
        val heightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.UNSPECIFIED)

        for (v in children) {
            if (v.visibility != View.GONE) {
                val params = v.layoutParams as MarginLayoutParams

                v.measure(
                    getChildMeasureSpec(widthSpec, paddingLeft + paddingRight, params.width),
                    getChildMeasureSpec(heightSpec, paddingTop + paddingBottom, params.height)
                )

                contentHeight += v.measuredHeight + params.topMargin + params.bottomMargin
            }
        }

        contentWidth = measuredWidth
        viewportHeight = measuredHeight
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        updateVisibility()
    }

    fun isInViewport(view: View): Boolean {
        val top = offsetTop(view)

        // Example: with a height of 1000 and scrollY 2000, a child counts as in view when its
        // bottom is at 1000 or more and its top is below 4000.
        val visibleTop = top + view.height >= scrollY - viewportHeight
        val visibleBottom =
            top < scrollY + measuredHeight + viewportHeight
        val visibleVertically = visibleTop && visibleBottom

        // The horizontal test uses the child's own left and right, relative only to its parent.
        val visibleLeft = view.right >= 0
        val visibleRight = view.left < measuredWidth

        return visibleVertically && visibleLeft && visibleRight
    }

    fun setViews(views: List<View>) {
        // Removes without a layout request; addViews then makes one request for the new set.
        removeAllViewsInLayout()
        addViews(views)
    }
}
