/*
 * Draws a stroked outline sized to a view and fades it by animating the drawable's own alpha. The
 * constructor takes the view's current measured size and starts the outline either fully opaque or
 * fully transparent. fadeTo replaces any running animator with a new 150 ms one that runs from the
 * current alpha to the target. Because this object is the update listener, it invalidates the view
 * on every frame.
 */
package app.spinner

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.view.View
import app.extensions.getColor
import theme.ButtonColors
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils

class FadingRingBackground(
    private val view: View,
    pageProperties: Map<String, Any?>,
    containerProperties: Map<String, Any?>,
    itemTemplateProperties: Map<String, Any?>,
    applyCornerRadius: Boolean,
    isVisible: Boolean = false
) :
    GradientDrawable(), ValueAnimator.AnimatorUpdateListener {
    private var animator: ValueAnimator? = null

    init {
        setStroke(5, view.getColor(ButtonColors.borderColor))
        setBounds(0, 0, view.measuredWidth, view.measuredHeight)

        // The radius is shrunk by 2 and floored at zero: 8 gives 6, and 1 gives 0.
        cornerRadius = (ViewFactoryUtils.getCornerRadius(
            view.context,
            containerProperties,
            itemTemplateProperties,
            applyCornerRadius
        ) - 2f).coerceAtLeast(0f)
        alpha = if (isVisible) 255 else 0
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        alpha = animation.animatedValue as Int
        view.invalidate()
    }

    fun fadeTo(value: Int) {
        // The measured size may have changed since construction, so the bounds are refreshed
        // before each fade.
        if (this.bounds.width() != view.measuredWidth || this.bounds.height() != view.measuredHeight) {
            setBounds(0, 0, view.measuredWidth, view.measuredHeight)
        }

        // The old animator is detached and stopped so that only the new one drives alpha.
        animator?.run {
            removeUpdateListener(this@FadingRingBackground)
            cancel()
        }

        // Starting from the current alpha lets a reversed fade continue from wherever the
        // interrupted one stopped.
        animator = ValueAnimator.ofInt(alpha, value).apply {
            duration = 150L
            addUpdateListener(this@FadingRingBackground)
        }

        animator?.start()
    }

    fun fadeVisible(visible: Boolean) {
        fadeTo(if (visible) 255 else 0)
    }
}
