/*
 * A NestedScrollView tuned for D-pad focus movement. It drops steps that arrive within 16 ms of
 * the last one, ignores left and right moves, and scrolls so the target sits below a computed
 * margin. arrowScroll records the focused view, the next focus target and the direction, then
 * calls super, which asks computeScrollDeltaToGetChildRectOnScreen for the offset. That method
 * reads the recorded state. executeKeyEvent overwrites pendingDirection for left and right keys,
 * and onScrollChanged stamps lastScrollTime for the throttle.
 */
package tv.accedo.one.app.customview

import android.content.Context
import android.graphics.Rect
import android.os.SystemClock
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import androidx.core.widget.NestedScrollView
import aspects.FocusAspect
import app.extensions.findAncestorOfType
import app.ui.style.isDescendantOf

// Minimum time between two handled scroll steps
private const val FORCED_INTERVAL_MS = 16L

class FocusHandlingScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    /**
     * Set on every scroll change, including programmatic ones, and compared against
     * FORCED_INTERVAL_MS in arrowScroll.
     */
    private var lastScrollTime: Long = 0

    private var lastOffsetTime: Long = 0

    private var focusedView: View? = null

    private var nextFocusView: View? = null

    /**
     * Holds a View.FOCUS_* direction constant; computeScrollDeltaToGetChildRectOnScreen reads it
     * to cancel horizontal scrolling.
     */
    private var pendingDirection = 0

    override fun arrowScroll(direction: Int): Boolean {
        val currentTimeMillis = SystemClock.uptimeMillis()
        // Returning true marks the key as handled, so steps closer together than 16 ms are dropped
        // without moving focus.
        if (currentTimeMillis - lastScrollTime < FORCED_INTERVAL_MS) {
            return true
        }

        pendingDirection = direction
        findFocus().also { focusedView = it }
            .also {
                // When the scroll view itself holds focus, null is passed so FocusFinder searches
                // from the container's edge.
                nextFocusView = FocusFinder.getInstance().findNextFocus(this, if (it == this) null else it, direction)
            }

        return super.arrowScroll(direction)
    }

    override fun computeScrollDeltaToGetChildRectOnScreen(rect: Rect): Int {
        val currentTimeMillis = SystemClock.uptimeMillis()
        if (currentTimeMillis - lastOffsetTime < FORCED_INTERVAL_MS) {
            return 0
        }
        // Without a recorded focused view and next target, no scroll offset is produced.
        focusedView ?: return 0
        val next = nextFocusView ?: return 0

        // Nullify left and right movements
        if (pendingDirection == View.FOCUS_LEFT || pendingDirection == View.FOCUS_RIGHT) {
            return 0
        }

        // For a Button inside a FocusAspect inside this view, the aspect's whole rectangle,
        // converted to this view's coordinates, is what gets brought on screen.
        if (next is Button) {
            val focusAspect = next.findAncestorOfType(FocusAspect::class.java)
            if (focusAspect != null && isDescendantOf(focusAspect, this)) {
                focusAspect.getDrawingRect(rect)
                offsetDescendantRectToMyCoords(focusAspect, rect)
            }
        }

        // Worked example: with a height of 1000, a rect height of 200 and a fading edge of 50,
        // this gives (800)/2 - 100 = 300, so the rect grows by 300 on each side.
        val imaginaryFade = (height - rect.height()) / 2 - (verticalFadingEdgeLength * 2)

        // When the rect is too tall for a positive margin, it is left as is and its top aligns
        // with the top edge.
        if (imaginaryFade > 0) {
            rect.top -= imaginaryFade
            rect.bottom += imaginaryFade
        }

        lastOffsetTime = SystemClock.uptimeMillis()
        // The return value is the scroll delta. In the example above, the target ends 300 px below
        // the top edge, and a positive value scrolls down.
        return rect.top - scrollY
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        lastScrollTime = SystemClock.uptimeMillis()
    }

    override fun executeKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        // Only left and right keys overwrite the direction; other keys keep the previous value
        // until arrowScroll sets it.
        pendingDirection = when {
            keyCode == KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
            else -> pendingDirection
        }

        return super.executeKeyEvent(event)
    }
}
