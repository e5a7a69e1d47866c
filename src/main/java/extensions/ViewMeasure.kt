/*
 * Defers a block until a view has positive width and height; crossinline is needed because the
 * block is called from inside the listener object. The listener unregisters itself before calling
 * the block, so the block runs once. A view that stays 0 wide or high keeps the listener
 * registered and the block never runs.
 */
package extensions

import android.view.View
import android.view.ViewTreeObserver

/** Runs [block] on this view once it has been measured (at once when it already has a size). */
inline fun <T : View> T.afterMeasured(crossinline block: T.() -> Unit) {
    if (measuredWidth > 0 && measuredHeight > 0) {
        block()
        return
    }
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                block()
            }
        }
    })
}
