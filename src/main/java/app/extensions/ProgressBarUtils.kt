package app.extensions

import android.graphics.PorterDuff
import android.widget.ProgressBar
import androidx.appcompat.graphics.drawable.DrawableWrapperCompat

/**
 * Extension functions for progress bar objects.
 */
object ProgressBarUtils {
    /**
     * Apply a loading spinner to a Progress bar.
     */
    @JvmStatic
    @JvmOverloads
    fun ProgressBar.applyLoadingSpinnerTint(tintColor: Int? = null) {
        // The spinner drawable is only shown in indeterminate mode.
        setIndeterminate(true)
        indeterminateDrawable = ViewUtils.loadDrawable(context, "loading_spinner")?.let {
            if (tintColor != null) {
                it.setTint(tintColor)
                // Multiply keeps the shading of the spinner while applying the tint.
                it.setTintMode(PorterDuff.Mode.MULTIPLY)
            }
            // A missing drawable yields null, which clears the indeterminate drawable.
            DrawableWrapperCompat(it)
        }
    }
}
