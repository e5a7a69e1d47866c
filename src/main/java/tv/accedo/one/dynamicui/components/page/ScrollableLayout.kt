/*
 * An abstract ViewGroup that scrolls its own content over a content size set by subclasses. It is
 * driven by touch drags, flings, D-pad keys and focus changes, and it acts as a nested-scrolling
 * child. Every touch event passes through a GestureDetector, whose listener turns drags into
 * scrollBy and flings into OverScroller flings. computeScroll then advances the scroller on each
 * animation frame. scrollBy offers each delta to a nested-scrolling parent first, clamps the rest
 * to the scroll range and reports what is left over. scrollState moves between idle, dragging and
 * settling, while onScrollChanged fans out to the registered OnScrollListeners.
 */
package tv.accedo.one.dynamicui.components.page

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.OverScroller
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat
import androidx.core.view.children
import app.extensions.ViewUtils
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

abstract class ScrollableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0): ViewGroup(context, attrs, defStyleAttr, defStyleRes), NestedScrollingChild{
    /**
     * Full size of the laid-out content. scrollRangeX/Y and the fling bounds are derived from
     * these, so subclasses must keep them current after layout.
     */
    abstract var contentHeight: Int
    abstract var contentWidth: Int
    val onScrollListeners = mutableListOf<OnScrollListener>()
    val maximumVelocity: Int
    val minimumVelocity: Int
    /**
     * lastX and lastY are only set on ACTION_DOWN, so in onInterceptTouchEvent the diffs measure
     * total movement since the finger went down.
     */
    var lastX = 0f
    var lastY = 0f
    /**
     * startY is reset each time a vertical drag is claimed, so the slop check restarts from that
     * point.
     */
    var startY = 0f
    var touchSlop: Int = 0
    /**
     * The setter notifies onScrollStateChanged only when the value actually changes, so repeated
     * assignments of the same state are silent.
     */
    var scrollState = 0
        set(value) {
            if (field != value) {
                field = value
                onScrollStateChanged?.invoke(value)
            }
        }
    var onScrollStateChanged: ((newState: Int) -> Unit)? = null
    var focusedIndex: Int = 0
    /**
     * Set by onTouchEvent on down and move, and cleared on up or cancel. The gesture listener
     * scrolls only while this is true, so gestures seen while a child owns the touch stream do
     * nothing here.
     */
    var touchEventIntercepted = false
    /**
     * Captured in dispatchTouchEvent before the gesture detector's onDown aborts the scroller. It
     * lets onInterceptTouchEvent still claim the down that stopped an animation, because by then
     * scroller.isFinished is already true.
     */
    private var scrollerRunningOnDown = false
    var simpleOnGestureListener: GestureDetector.SimpleOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            // Any new touch stops a running fling or smooth scroll. Returning true is needed for
            // GestureDetector to report the later scroll and fling events.
            if (!scroller.isFinished) {
                scroller.abortAnimation()
            }
            scrollState = SCROLL_STATE_IDLE
            return true
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (isEnabled && touchEventIntercepted) {
                // Velocities are negated because GestureDetector reports finger direction, while
                // the scroll offset grows the opposite way. The fling only runs if the nested
                // parent does not consume it first.
                if (!dispatchNestedPreFling(velocityX, velocityY)) {
                    fling(-velocityX.toInt(), -velocityY.toInt())
                }
                return true
            }
            return false
        }

        override fun onScroll(
                e1: MotionEvent,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
        ): Boolean {
            if (isEnabled && touchEventIntercepted) {
                // distanceX/Y are previous minus current position, so they already have the sign
                // scrollBy expects.
                scrollBy(distanceX.toInt(), distanceY.toInt())
                scrollState = SCROLL_STATE_DRAGGING
                return true
            }
            return false
        }
    }
    val gestureDetector = GestureDetector(context, simpleOnGestureListener)
    val scroller = OverScroller(context, null)
    /**
     * Can be negative when the content is smaller than the padded viewport. Every clamp wraps it
     * in max(0, …), so the offset then stays at 0. Example: content 2000, height 1080, no padding
     * gives 920.
     */
    val scrollRangeX: Int
        get() = contentWidth - (width - paddingRight - paddingLeft)

    val scrollRangeY: Int
        get() = contentHeight - (height - paddingBottom - paddingTop)

    val childHelper = NestedScrollingChildHelper(this)

    /**
     * ViewConfiguration values are already scaled for screen density.
     */
    init {
        val vc = ViewConfiguration.get(context)
        minimumVelocity = vc.scaledMinimumFlingVelocity
        maximumVelocity = vc.scaledMaximumFlingVelocity
        touchSlop = vc.scaledTouchSlop
        isNestedScrollingEnabled = true
    }

    private fun fling(initialVelocityX: Int, initialVelocityY: Int): Boolean {
        // Each axis is zeroed on its own when its speed is below the platform's minimum fling
        // velocity.
        var velocityX = if (abs(initialVelocityX) >= minimumVelocity) initialVelocityX else 0
        var velocityY = if (abs(initialVelocityY) >= minimumVelocity) initialVelocityY else 0
        val currentScrollY = scrollY
        val currentScrollX = scrollX
        // An axis can fling unless it sits at its start edge moving backward, or at its end edge
        // moving forward. Example: scrollY 0 with velocityY -500 fails the first clause.
        val canScrollHorizontal =
            (currentScrollX > 0 || velocityX > 0) && (currentScrollX < scrollRangeX || velocityX < 0)
        val canScrollVertical =
            (currentScrollY > 0 ||
                    velocityY > 0) && (currentScrollY < scrollRangeY || velocityY < 0)
        if (canScrollVertical || canScrollHorizontal) {
            // Speeds are clamped to ±maximumVelocity, so a very fast flick cannot exceed the
            // platform limit.
            velocityX = max(-maximumVelocity, min(velocityX, maximumVelocity))
            velocityY = max(-maximumVelocity, min(velocityY, maximumVelocity))

            val visibleHeight = height - paddingBottom - paddingTop
            val visibleWidth = width - paddingRight - paddingLeft
            val bottom = contentHeight
            val right = contentWidth
            scrollState = SCROLL_STATE_SETTLING
            // Bounds run from 0 to the scroll range per axis, with an overscroll allowance of half
            // the visible width and height.
            scroller.fling(
                    scrollX,
                    scrollY,
                    velocityX,
                    velocityY,
                    0,
                    max(0, right - visibleWidth),
                    0,
                    max(0, bottom - visibleHeight),
                    visibleWidth / 2,
                    visibleHeight / 2)
            dispatchNestedFling(-velocityX.toFloat(), -velocityY.toFloat(), true)
            // Posting an animation frame triggers computeScroll, which steps the scroller.
            ViewCompat.postInvalidateOnAnimation(this)
        } else {
            // The fling is still reported to the parent as unconsumed here, so the parent can take
            // it over.
            dispatchNestedFling(-velocityX.toFloat(), -velocityY.toFloat(), canScrollVertical)
            scrollState = SCROLL_STATE_IDLE
            return false
        }
        return true
    }

    /**
     * One D-pad step is 80% of the measured height, for example 864 for a height of 1080. Before
     * measurement it falls back to a fixed 540.
     */
    val arrowScrollAmount: Int
        get() = if (measuredHeight > 0) (0.8f * measuredHeight).toInt() else 540

    /**
     * Add a [OnScrollListener] to this layout.
     *
     * @param listener Listener to dispatch events to
     */
    fun addOnScrollListener(listener: OnScrollListener) {
        onScrollListeners.add(listener)
    }

    /**
     * Remove a [OnScrollListener] from this layout.
     *
     * @param listener Listener
     */
    fun removeOnScrollListener(listener: OnScrollListener) {
        onScrollListeners.remove(listener)
    }

    /**
     * Runs only on TV devices. It uses fallback when child is null or taller than this layout, and
     * returns if no view is left. It then computes the scroll that centres the view, clamped to
     * the ranges. Example: a view 200 tall with top 2000 in a 1080-tall layout gives y = 2000 -
     * 540 + 100 = 1560.
     */
    fun scrollChildIntoView(child: View?, fallback: View?) {
        if (!ViewUtils.isTv(context)) return
        val view = when {
            child == null || child.measuredHeight > measuredHeight -> fallback ?: return
            else -> child
        }
        view.getDrawingRect(tempRect)
        offsetDescendantRectToMyCoords(view, tempRect)
        val x = max(0, min(tempRect.left - measuredWidth /2 + view.measuredWidth /2, scrollRangeX))
        val y = max(0, min(tempRect.top - measuredHeight/2 + view.measuredHeight/2, scrollRangeY))
        // Stopping the current animation matters because dx/dy are measured from the current
        // scroll position, which is where startScroll begins.
        scroller.forceFinished(true)
        val dx = x - scrollX
        val dy = y - scrollY
        if ((abs(dx) + abs(dy)) > 0) {
            smoothScrollBy(dx, dy)
        }
    }

    open fun nestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?,
        type: Int
    ): Boolean {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)
    }

    open fun hasNestedScrollingParentOfType(type: Int): Boolean {
        return childHelper.hasNestedScrollingParent(type)
    }

    /**
     * Runs for focusScrollDuration milliseconds. computeScroll applies each step through scrollBy,
     * so the range clamps and nested dispatch still apply.
     */
    fun smoothScrollBy(dx: Int, dy: Int) {
        scrollState = SCROLL_STATE_SETTLING
        scroller.startScroll(scrollX, scrollY, dx, dy, focusScrollDuration);
        ViewCompat.postInvalidateOnAnimation(this)
    }

    open fun startNestedScrollOfType(axes: Int, type: Int): Boolean {
        return childHelper.startNestedScroll(axes, type)
    }

    open fun stopNestedScrollOfType(type: Int) {
        childHelper.stopNestedScroll(type)
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        return if (direction > 0) {
            scrollX < scrollRangeX
        } else {
            // Scrolling backward also needs a positive range, because with content no larger than
            // the viewport there is nothing to scroll back to.
            scrollX > 0 && scrollRangeX > 0
        }
    }

    override fun canScrollVertically(direction: Int): Boolean {
        return if (direction > 0) {
            scrollY < scrollRangeY
        } else {
            scrollY > 0 && scrollRangeY > 0
        }
    }

    override fun computeHorizontalScrollExtent(): Int {
        // The extent is the full measured size including padding, while the range is content minus
        // the padded viewport.
        return measuredWidth
    }

    override fun computeHorizontalScrollOffset(): Int {
        return scrollX
    }

    override fun computeHorizontalScrollRange(): Int {
        return scrollRangeX
    }

    /**
     * Each frame moves by the gap between the scroller position and the current scroll via
     * scrollBy, so the nested parent sees every step. Any draw with no active scroller animation
     * sets the state to idle.
     */
    override fun computeScroll() {
        super.computeScroll()
        if (scroller.computeScrollOffset()) {
            val x = scroller.currX
            val y = scroller.currY
            if (scrollX != x || scrollY != y) {
                scrollBy(x - scrollX, y - scrollY)
            }
            if (!scroller.isFinished) {
                ViewCompat.postInvalidateOnAnimation(this)
                return
            }
        }
        scrollState = SCROLL_STATE_IDLE
    }

    override fun computeVerticalScrollExtent(): Int {
        return measuredHeight
    }

    override fun computeVerticalScrollOffset(): Int {
        return scrollY
    }

    public override fun computeVerticalScrollRange(): Int {
        return scrollRangeY
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP && scrollY > 0) {
                val finder = FocusFinder.getInstance()
                // Scrolling by key happens only when no focusable view exists in that direction.
                // Otherwise the event follows normal focus navigation.
                val nextFocusUp = finder.findNextFocus(this, findFocus(), FOCUS_UP)
                if (nextFocusUp == null) {
                    smoothScrollBy(0, -min(arrowScrollAmount, scrollY))
                    // The key counts as consumed only when more than one step of room was left
                    // above. Otherwise the partial scroll still starts, but the event also goes on
                    // as unhandled.
                    return arrowScrollAmount < scrollY
                }
            } else if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && scrollY < scrollRangeY) {
                val finder = FocusFinder.getInstance()
                val nextFocusDown = finder.findNextFocus(this, findFocus(), FOCUS_DOWN)
                if (nextFocusDown == null) {
                    if (scrollState == SCROLL_STATE_IDLE ||
                        scrollRangeY - scrollRangeY >= arrowScrollAmount) {
                        smoothScrollBy(0, min(arrowScrollAmount, scrollRangeY - scrollY))
                    }
                    // Same rule as for up: consumed only if the room left below exceeds one step.
                    // Example: 500 left with a step of 864 scrolls 500 and returns false.
                    return arrowScrollAmount < scrollRangeY - scrollY
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?
    ): Boolean {
        // The legacy overload is routed to the touch nested-scroll type.
        return nestedPreScroll(dx, dy, consumed, offsetInWindow, TYPE_TOUCH)
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?
    ): Boolean {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.apply {
            // Every event reaches the gesture detector before any child does. Drags and flings are
            // detected even when a child handles the touch, but they only act while
            // touchEventIntercepted is set.
            if (action == MotionEvent.ACTION_DOWN) scrollerRunningOnDown = !scroller.isFinished
            gestureDetector.onTouchEvent(this)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        // Focus search stays inside this layout first and falls back to the parent's search only
        // when nothing is found here.
        return FocusFinder.getInstance().findNextFocus(this, focused, direction)
            ?: super.focusSearch(focused, direction)
    }

    override fun getNestedScrollAxes(): Int {
        // Only the vertical axis is reported for nested scrolling.
        return SCROLL_AXIS_VERTICAL
    }

    override fun hasNestedScrollingParent(): Boolean {
        return hasNestedScrollingParentOfType(TYPE_TOUCH)
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return childHelper.isNestedScrollingEnabled()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        ev ?: return false
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = ev.x
                lastY = ev.y
                startY = lastY
            }
            MotionEvent.ACTION_MOVE -> {
                val x = ev.x
                val y = ev.y
                val diffX = abs(x - lastX)
                val diffY = abs(y - lastY)
                val startEndY = y - startY
                // The stream is claimed when movement is more vertical than horizontal and has
                // travelled past touchSlop since startY. Example: slop 16, down at y=100, move to
                // y=120 with x drift 5 gives 20 > 16 and 20 > 5.
                if (diffY > diffX && abs(startEndY) > touchSlop) {
                    startY = y
                    startNestedScrollOfType(SCROLL_AXIS_VERTICAL, TYPE_TOUCH)
                    return true
                }
            }
        }
        // The layout also intercepts while an animation runs, or on the down that stopped one, so
        // that tap does not reach a child.
        return super.onInterceptTouchEvent(ev) || !scroller.isFinished ||
            (ev.action == MotionEvent.ACTION_DOWN && scrollerRunningOnDown)
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        // getChildAt returns null for out-of-range indexes, including -1, so focus then falls back
        // to the default search.
        val focusedChild = getChildAt(focusedIndex)
        return if (focusedChild != null) {
            focusedChild.requestFocus()
        } else {
            super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollListeners.forEach {
            it.onScrolled(this, l, t, oldl,oldt)
        }
    }

    /**
     * Always returns true so this layout keeps receiving the stream. The actual movement comes
     * from the gesture listener. Up or cancel ends the nested scroll and returns to idle.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                touchEventIntercepted = true
                startNestedScrollOfType(SCROLL_AXIS_VERTICAL, TYPE_TOUCH)
            }
            MotionEvent.ACTION_MOVE -> touchEventIntercepted = true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                stopNestedScrollOfType(TYPE_TOUCH)
                scrollState = SCROLL_STATE_IDLE
                touchEventIntercepted = false
            }
        }
        return true
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        // indexOf gives -1 when child is null or not a direct child.
        focusedIndex = children.indexOf(child)
        scrollChildIntoView(child, focused)
    }

    /**
     * Example: scrollY 900, range 920, dy 50 and the parent consumes 10. That leaves 40, the
     * target 940 is clamped to 920, 20 pixels are scrolled, and 20 are dispatched as unconsumed.
     */
    override fun scrollBy(x: Int, y: Int) {
        var consumedX = x
        var consumedY = y
        // The shared array must be cleared, because the parent only writes what it consumes.
        scrollConsumed[0] = 0
        scrollConsumed[1] = 0
        dispatchNestedPreScroll(x, y, scrollConsumed, null)
        consumedX -= scrollConsumed[0]
        consumedY -= scrollConsumed[1]
    val oldScrollX = scrollX
        val scrolledX = max(0, min(oldScrollX + consumedX, scrollRangeX)) - oldScrollX
    val oldScrollY = scrollY
        val scrolledY = max(0, min(oldScrollY + consumedY, scrollRangeY)) - oldScrollY
        super.scrollBy(scrolledX, scrolledY)
        dispatchNestedScroll(scrolledX, scrolledY, consumedX - scrolledX, consumedY - scrolledY, null)
    }

    override fun scrollTo(x: Int, y: Int) {
        // Offsets are clamped to 0..range; a negative range yields 0.
        super.scrollTo(max(0, min(x, scrollRangeX)), max(0, min(y, scrollRangeY)))
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        childHelper.setNestedScrollingEnabled(enabled)
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return startNestedScrollOfType(axes, TYPE_TOUCH)
    }

    override fun stopNestedScroll() {
        stopNestedScrollOfType(TYPE_TOUCH)
    }

    /**
     * Reused across scrollChildIntoView calls so focus changes do not allocate.
     */
    private val tempRect = Rect()

    private val scrollConsumed = intArrayOf(0, 0)

    /**
     * Duration in milliseconds for focus and D-pad smooth scrolls.
     */
    var focusScrollDuration = 250

    companion object {
        /**
         * Values assigned to scrollState and passed to onScrollStateChanged.
         */
        const val SCROLL_STATE_IDLE = 0
        const val SCROLL_STATE_DRAGGING = 1
        const val SCROLL_STATE_SETTLING = 2

        // Nested scroll type for touch input
        private const val TYPE_TOUCH = 0
    }

    /**
     * Callback invoked from [onScrollChanged] when the layout has been scrolled.
     */
    interface OnScrollListener {
        /**
         * Callback method to be invoked when the ScrollableLayout has been scrolled.
         *
         * @param view The ScrollableLayout which scrolled
         * @param dx The current horizontal scroll origin.
         * @param dy The current vertical scroll origin.
         * @param w The previous horizontal scroll origin.
         * @param h The previous vertical scroll origin.
         */
        fun onScrolled(view: ScrollableLayout?, dx: Int, dy: Int, w: Int, h: Int)
    }
}
