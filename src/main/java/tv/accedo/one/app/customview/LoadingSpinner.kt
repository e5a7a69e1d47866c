/*
 * A centered, indeterminate ProgressBar built in code inside a FrameLayout, tinted to suit either
 * an image overlay or a plain background. init reads the progress type from XML, maps it to a
 * spinner or horizontal style, builds and sizes the bar, applies overlay colors and adds the bar.
 * In edit mode nothing is built, so progressBar stays null and applyColors only sets the
 * background.
 */
package tv.accedo.one.app.customview

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.farmjournalradio.my.farm.radio.R
import app.extensions.ProgressBarUtils.applyLoadingSpinnerTint
import app.extensions.ViewUtils
import app.injection.StyleableIds

/**
 * This class is used for transpiring and tinting the loading spinner when overlaying on top of the background image.
 */
class LoadingSpinner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStylesRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStylesRes) {
    /**
     * 0 means spinner and 1 means horizontal, read from index 0 of StyleableIds.loadingSpinner.
     * Any other value gets the spinner style but not the extra spinner tint in applyColors.
     */
    var progressType = PROGRESS_TYPE_SPINNER

    /**
     * Used only while init builds the bar; changing it or progressType later does not rebuild the
     * existing bar.
     */
    var progressStyle = R.style.Widget_AppCompat_ProgressBar

    /**
     * Stays null in edit mode, which is why applyColors reaches it with a null-safe call.
     */
    var progressBar: ProgressBar? = null

    init {
        if (!isInEditMode) {
            attrs?.let { a ->
                val array = context.obtainStyledAttributes(a, StyleableIds.loadingSpinner, defStyleAttr, defStylesRes)
                // The finally block recycles the TypedArray even if getInt throws.
                try {
                    progressType = array.getInt(0, progressType)
                } finally {
                    array.recycle()
                }
            }

            progressStyle = when (progressType) {
                PROGRESS_TYPE_HORIZONTAL -> R.style.Widget_AppCompat_ProgressBar_Horizontal

                else -> R.style.Widget_AppCompat_ProgressBar
            }

            // With null attrs and a zero default style attribute, progressStyle as the style
            // resource alone decides the bar's appearance.
            progressBar = ProgressBar(
                context,
                null,
                0,
                progressStyle
            ).apply {
                isIndeterminate = true
                // The horizontal bar spans the full width; the spinner wraps its content. Both are
                // centered.
                layoutParams = when (progressType) {
                    PROGRESS_TYPE_HORIZONTAL -> LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER
                    )

                    else -> LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER
                    )
                }
            }

            // Starts in overlay mode; callers switch with applyColors(false).
            applyColors(true)

            addView(progressBar)
        }
    }

    /**
     * @param forcedBackgroundColor If specified, use this background color instead of default colors
     * */
    fun applyColors(shouldOverlay: Boolean, forcedBackgroundColor: Int? = null) {
        // This holds a color resource ID rather than a color value; it is resolved into a color
        // just below.
        val foregroundColor: Int

        // Example: applyColors(false) gives a transparent background with the highlight
        // foreground, while applyColors(true, c) uses the color value c instead of the overlay
        // background.
        if (shouldOverlay) {
            setBackgroundColor(
                forcedBackgroundColor ?: ViewUtils.getColor(
                    this,
                    R.color.imageOverlayBackground
                )
            )
            foregroundColor = R.color.imageOverlayHeadingForeground
        } else {
            setBackgroundColor(forcedBackgroundColor ?: Color.TRANSPARENT)
            foregroundColor = R.color.imageOverlayHighlightForeground
        }

        val color = ViewUtils.getColor(this, foregroundColor)
        ColorStateList.valueOf(color)
            .let { colorStateList ->
                progressBar?.apply {
                    // Both bar types get the tint list, and spinners also get
                    // applyLoadingSpinnerTint with the same color.
                    progressTintList = colorStateList

                    if (this@LoadingSpinner.progressType == PROGRESS_TYPE_SPINNER) {
                        applyLoadingSpinnerTint(color)
                    }
                }
            }
    }

    companion object {
        private const val PROGRESS_TYPE_SPINNER = 0
        private const val PROGRESS_TYPE_HORIZONTAL = 1
    }
}
