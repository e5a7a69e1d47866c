package aspects

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Groups a button with the content around it: when the button takes focus in a
 * FocusHandlingScrollView, the whole group is scrolled into view.
 */
open class FocusAspect @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr)
