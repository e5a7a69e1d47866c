/*
 * A FrameLayout whose focus search falls back, when moving up finds nothing, to the first
 * focusable view inside itself. Every result, including null, then goes through resolveNextFocus.
 */
package tv.accedo.one.app.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.ui.style.resolveNextFocus

class FocusLockFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStylesRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStylesRes) {
    override fun focusSearch(focused: View?, direction: Int): View? {
        var next = super.focusSearch(focused, direction)

        // If no view is found in focus-upward direction then find the first focusable
        if (next == null) {
            if (direction == FOCUS_UP) {
                // firstOrNull leaves next null when the layout holds no focusable views for that
                // direction.
                next = getFocusables(direction).firstOrNull()
            }
        }

        // This runs for every direction, so resolveNextFocus has the final say on any target found
        // by the default search.
        next = resolveNextFocus(focused, next, direction)

        return next
    }
}
