/*
 * A horizontal slider list configured from a SliderComponent. It can repeat by starting in the
 * middle of a large virtual position range, center and snap items, and advance on its own with a
 * self-reposting Runnable. setupView runs after measurement and does three things in order: it
 * scrolls to the wrapped start, stores that start in FocusGroup.lastColumns under viewId, and then
 * attaches the snap helper that reads it back. Auto-slide stops on detach and when window focus is
 * lost. It restarts on attach or regained focus only when autoPlay, repeated and centerMode are
 * all true and there is more than one item. Focus entry, focusables and the last focused child all
 * go through focusHelper.
 */
package tv.accedo.one.dynamicui.components.containers.sliderview.helpers

import android.content.Context
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Interpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.binding.FocusGroup
import app.extensions.onMeasured
import app.extensions.isLargeScreen
import app.ui.style.drawingRect
import tv.accedo.one.dynamicui.utils.SnapPositionHelper
import tv.accedo.one.core.model.components.data.SliderComponent
import tv.accedo.one.core.model.components.defaultValues
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils

class OneSliderRecyclerView(
    context: Context,
    sliderComponent: SliderComponent
) : RecyclerView(context) {

    /**
     * The same id is both the focus group id and the key into FocusGroup.lastColumns.
     */
    val viewId = hashCode()
    internal val focusHelper = FocusGroup(this, viewId)
    /**
     * The weight ratio as a percentage, for example 0.5 gives 50; calculateSpeedPerPixel uses it
     * to set scroll speed.
     */
    val widthPercent = ViewFactoryUtils.calculateWeightRatio(context, sliderComponent.weightSum) * 100
    val autoSlideInterval = sliderComponent.autoSlide?.interval ?: defaultValues.autoSlide.interval
    /**
     * Centering is also forced when the slider fills the whole weight, checked by exact float
     * equality with 1f.
     */
    val centerMode = sliderComponent.centerMode ||
        (ViewFactoryUtils.calculateWeightRatio(context, sliderComponent.weightSum) == 1f)
    val repeated = sliderComponent.repeated
    val autoPlay = (sliderComponent.autoSlide != null) || (sliderComponent.autoplay)
    private val autoSlideRunnable: Runnable

    init {
        setHasFixedSize(true)
        if (context.isLargeScreen()) {
            isChildrenDrawingOrderEnabled = true
            setWillNotDraw(true)
            overScrollMode = OVER_SCROLL_NEVER
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        layoutManager = SliderLayoutManager(context)
        autoSlideRunnable = object : Runnable {
            // One State is created and reused for every tick; the smoothScrollToPosition override
            // never reads it.
            private val state = State()
            override fun run() {
                // The slider advances only with more than one item and no focused descendant, so
                // it does not scroll away from an item the user is on.
                if (layoutManager.itemCount > 1) {
                    if (findFocus() == null) {
                        val position = layoutManager.findFirstVisibleItemPosition().let {
                            if (it == NO_POSITION) {
                                layoutManager.findLastVisibleItemPosition()
                            } else {
                                it
                            }
                        }

                        // Advancing stops two items before the end: with itemCount 10, positions 0
                        // to 7 move forward, while 8 and 9 stay put.
                        if (position >= 0 && position < layoutManager.itemCount - 2) {
                            layoutManager.smoothScrollToPosition(this@OneSliderRecyclerView, state, position + 1)
                        }
                    }
                }
                // The Runnable reposts on every tick, even when it did not scroll, so the loop
                // runs until stopAutoSlide removes it.
                postDelayed(this, autoSlideInterval)
            }
        }
    }

    fun stopAutoSlide(): Boolean {
        return removeCallbacks(autoSlideRunnable)
    }

    // Middle of the virtual item range, aligned to a multiple of itemCount
    fun wrapPosition(itemCount: Int): Int {
        return if (itemCount >= 2) {
            // For example, with 10 the midpoint 1073741823 becomes 1073741820, which is divisible
            // by 10. Values below 2 skip the alignment, which also avoids a modulo by zero.
            Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2 % itemCount)
        } else {
            Int.MAX_VALUE / 2
        }
    }

    fun maybeStartAutoSlide() {
        val canAutoSlide = autoPlay && repeated && centerMode &&
            (this.layoutManager.itemCount > 1)
        if (canAutoSlide) {
            startAutoSlide()
        }
    }

    fun startAutoSlide() {
        // Removing any pending Runnable first keeps repeated starts from queueing several loops.
        stopAutoSlide()
        postDelayed(autoSlideRunnable, autoSlideInterval)
    }

    fun snapToCurrentPosition() {
        if (onFlingListener != null) {
            // Drop the previous fling listener before a new snap helper is attached
            onFlingListener = null
        }
        if (context.isLargeScreen()) {
            // On large screens it also snaps to the last stored column for this viewId, or to 0 if
            // none is stored.
            SnapPositionHelper().apply { attachToRecyclerView(this@OneSliderRecyclerView); scrollAndSnap(FocusGroup.lastColumns[viewId] ?: 0) }
        } else {
            SnapPositionHelper().attachToRecyclerView(this)
        }
    }

    override fun smoothScrollBy(dx: Int, dy: Int, interpolator: Interpolator?, duration: Int) {
        super.smoothScrollBy(
            dx,
            dy,
            interpolator,
            if (context.isLargeScreen() && centerMode && autoPlay.not()) 50 else duration
        )
    }

    override fun getLayoutManager(): SliderLayoutManager {
        // The cast holds because init installs a SliderLayoutManager; setting any other layout
        // manager makes this call throw.
        return super.getLayoutManager() as SliderLayoutManager
    }

    override fun addFocusables(views: ArrayList<View>?, direction: Int, focusableMode: Int) {
        focusHelper.addFocusables(views) { super.addFocusables(views, direction, focusableMode) }
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        val output = super.focusSearch(focused, direction)
        // For left or right moves, focus stays on the current view when the found target is null
        // or not inside one of this list's items, so horizontal navigation cannot leave the
        // slider.
        return if ((direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) &&
            (output == null || findContainingViewHolder(output) == null)) {
            focused
        } else {
            output
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        maybeStartAutoSlide()
    }

    override fun onDetachedFromWindow() {
        stopAutoSlide()
        super.onDetachedFromWindow()
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        return focusHelper.requestFocusInGroup(direction, previouslyFocusedRect) {
            super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            maybeStartAutoSlide()
        } else {
            stopAutoSlide()
        }
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        // The focus is recorded after super has moved it, so the saved position matches the child
        // that now holds focus.
        focusHelper.saveFocusedPosition(child)
    }

    fun setupView(position: Int) {
        if (repeated || autoPlay || centerMode) {
            // The work waits for measurement because centering and snapping depend on this view's
            // width.
            onMeasured {
                if (repeated) {
                    val positionStart = wrapPosition(position)
                    layoutManager.scrollToPosition(positionStart)
                    // The start must be stored before snapToCurrentPosition, whose large-screen
                    // scrollAndSnap reads it.
                    FocusGroup.lastColumns[viewId] = positionStart
                }
                if (centerMode) {
                    snapToCurrentPosition()
                }
                if (autoPlay && repeated && centerMode) {
                    startAutoSlide()
                }
            }
        }
    }

    inner class SliderLayoutManager(
        context: Context
    ) : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
        override fun requestChildRectangleOnScreen(
            parent: RecyclerView,
            child: View,
            rect: Rect,
            immediate: Boolean,
            focusedChildVisible: Boolean
        ): Boolean {
            // The caller's rect is replaced by the child's drawingRect.
            return super.requestChildRectangleOnScreen(
                parent,
                child,
                child.drawingRect,
                immediate,
                focusedChildVisible
            )
        }

        override fun scrollToPosition(position: Int) {
            val offset = if (centerMode) {
                // When the target is not laid out, the width of the first visible view is used
                // instead; with no view at all the offset is 0. For example, a 400 px view in a
                // 1000 px list gives 500 - 200 = 300.
                val view = findViewByPosition(position) ?: findViewByPosition(findFirstVisibleItemPosition())
                if (view == null) {
                    0
                } else {
                    computeCenterOffset(0, view.width, 0, this@OneSliderRecyclerView.width)
                }
            } else {
                0
            }

            super.scrollToPositionWithOffset(position, offset)
        }

        override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: State?, position: Int) {
            // Null lists and negative positions are ignored.
            if (recyclerView != null && position >= 0) {
                val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
                    override fun calculateDtToFit(
                        viewStart: Int,
                        viewEnd: Int,
                        boxStart: Int,
                        boxEnd: Int,
                        snapPreference: Int
                    ): Int {
                        return if (centerMode) {
                            computeCenterOffset(viewStart, viewEnd, boxStart, boxEnd)
                        } else {
                            // Returning 0 means the scroller makes no extra fitting move once the
                            // target is laid out.
                            0
                        }
                    }

                    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                        // This value is milliseconds per pixel, for example 100 / 320 ≈ 0.31;
                        // wider sliders therefore scroll more slowly.
                        return widthPercent / displayMetrics.densityDpi
                    }
                }.also {
                    it.targetPosition = position
                }
                startSmoothScroll(smoothScroller)
            }
        }

        fun computeCenterOffset(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int
        ): Int {
            // Both centers use integer division. For example, view 100 to 500 in box 0 to 1000
            // gives 500 - 300 = 200.
            val boxCenter = boxStart + (boxEnd - boxStart) / 2
            val viewCenter = viewStart + (viewEnd - viewStart) / 2
            return boxCenter - viewCenter
        }
    }
}
