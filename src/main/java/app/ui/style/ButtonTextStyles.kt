/*
 * Extension helpers for views: reading a view's rectangles, walking up the parent chain to a group
 * that sits under a page or multi-view, showing and hiding the soft keyboard, running translation
 * and fade animations, and applying text appearances, ripple colors, scrollbar drawables and
 * rounded corners. They also find the coroutine scope of the view tree's lifecycle owner. Version
 * checks choose between platform APIs, with a deprecated call or reflection used on older
 * platforms. The ButtonTextStyles object forwards to these extensions for callers that pass the
 * view as an argument.
 */
package app.ui.style

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Outline
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.Px
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import app.extensions.ViewUtils
import app.extensions.ignoreResult
import logging.Logger
import multiview.MultiView
import theme.ColorAttrs
import tv.accedo.one.dynamicui.components.page.OnePageView

/**
 * Each access allocates a new Rect with the view's drawing area in its own coordinates, scroll
 * offset included.
 */
val View.drawingRect: Rect get() = Rect().also { getDrawingRect(it) }

/**
 * Each access allocates a new Rect; the boolean result of getGlobalVisibleRect is not returned.
 */
val View.globalVisibleRect: Rect get() = Rect().also { getGlobalVisibleRect(it) }

val View.screenRect: Rect
    get() {
        // The screen position of the top-left corner plus width and height gives the far edges,
        // e.g. location (100, 200) and size 50x30 give Rect(100, 200, 150, 230).
        val location = IntArray(2).apply { getLocationOnScreen(this) }

        return Rect(
            location[0],
            location[1],
            location[0] + width,
            location[1] + height
        )
    }

/**
 * Walks up from this group and returns the first group whose parent is a MultiView or OnePageView,
 * e.g. for OnePageView > A > B, calling it on B returns A; it returns null once a parent is not a
 * ViewGroup.
 */
fun ViewGroup.findNearestParentGroup(): ViewGroup? {
    return if (parent is MultiView || parent is OnePageView) {
        this
    } else {
        (parent as? ViewGroup)?.findNearestParentGroup()
    }
}

/**
 * Same walk as findNearestParentGroup, but it stops only under a OnePageView, so a MultiView along
 * the way is passed over.
 */
fun ViewGroup.findParentGroupOutsidePage(): ViewGroup? {
    return if (parent is OnePageView) {
        this
    } else {
        (parent as? ViewGroup)?.findParentGroupOutsidePage()
    }
}

fun View.showSoftInput(): Boolean? {
    val imm = ContextCompat.getSystemService(context, InputMethodManager::class.java)
    // Null when the input method service is unavailable; otherwise the manager's own result.
    return imm?.showSoftInput(this, 0)
}

fun View.hideSoftInput(): Boolean? {
    val imm = ContextCompat.getSystemService(context, InputMethodManager::class.java)
    // Closes the keyboard for the window this view is attached to; null when the service is
    // unavailable.
    return imm?.hideSoftInputFromWindow(windowToken, 0)
}

fun View.animateTranslationY(
    from: Float,
    to: Float,
    duration: Long = context.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong(),
    interpolator: Interpolator = DecelerateInterpolator()
) {
    // The start value is set directly, so the animation always runs from the given from value,
    // wherever an earlier animation left the view.
    translationY = from
    with(animate()) {
        // The view has one ViewPropertyAnimator; cancelling first stops any running animation
        // before the new settings apply, and the new animation starts without a start() call.
        cancel()
        setInterpolator(interpolator)
        setDuration(duration)
        translationY(to)
    }
}

fun View.fadeIn(
    delay: Long = 0,
    duration: Long = context.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
) {
    // Visible with alpha 0 before animating, so the fade always begins fully transparent, even
    // from a gone or half-faded view.
    visibility = View.VISIBLE
    alpha = 0f
    with(animate()) {
        cancel()
        setStartDelay(delay)
        setDuration(duration)
        alpha(1f)
    }
}

fun TextView.applyTextAppearance(@StyleRes textAppearance: Int) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        @Suppress("DEPRECATION")
        setTextAppearance(context, textAppearance)
    } else {
        setTextAppearance(textAppearance)
    }

    // The multiplier is read from the same style, defaulting to 1f when the style leaves it out,
    // and the view's current extra spacing is kept.
    val attrs = intArrayOf(android.R.attr.lineSpacingMultiplier)
    val ta = context.obtainStyledAttributes(textAppearance, attrs)

    @Suppress("MagicNumber")
    val lineSpacingMultiplier = ta.getFloat(0, 1f)
    setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
    ta.recycle()
}

fun View.setRippleColor(
    @ColorRes color: Int,
    opacity: Float = 0.4f
) {
    // View foreground can only be set from API 23; below that the call changes nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // The drawable named by ColorAttrs.selectableItemBackground is recolored with the given
        // color at the given opacity; if it is not a RippleDrawable, the foreground is set to
        // null.
        val rippleDrawable = ContextCompat.getDrawable(context, ColorAttrs.selectableItemBackground) as? RippleDrawable
        rippleDrawable?.setColor(
            ColorStateList.valueOf(ViewUtils.getViewColorWithOpacity(this, color, opacity))
        )
        foreground = rippleDrawable
    }
}

@SuppressLint("DiscouragedPrivateApi")
fun View.setScrollbarDrawables(track: Drawable, thumb: Drawable) {
    // API 29 has public setters for the vertical scrollbar track and thumb.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        verticalScrollbarTrackDrawable = track
        verticalScrollbarThumbDrawable = thumb
    } else {
        // Older platforms only expose these setters on the hidden scrollbar drawable
        try {
            View::class.java
                .getDeclaredField("mScrollCache")
                .apply {
                    isAccessible = true
                }.run {
                    // Reads the view's scroll cache, then its scroll bar, and calls the two
                    // private setters on that scroll bar.
                    val scrollCache = get(this@setScrollbarDrawables)
                    scrollCache.javaClass
                        .getDeclaredField("scrollBar")
                        .apply {
                            isAccessible = true
                        }.run {
                            val scrollBar = get(scrollCache)
                            scrollBar.javaClass
                                .getDeclaredMethod("setVerticalTrackDrawable", Drawable::class.java)
                                .apply {
                                    isAccessible = true
                                }.invoke(scrollBar, track)
                            scrollBar.javaClass
                                .getDeclaredMethod("setVerticalThumbDrawable", Drawable::class.java)
                                .apply {
                                    isAccessible = true
                                }.invoke(scrollBar, thumb)
                        }
                }
        } catch (e: Exception) {
            // Any reflection failure is logged and the view keeps its default scrollbar.
            Logger.e(e, "Failed to get access to internal scrollbar track and thumb setter methods. Custom scrollbar will not be visible.")
        }.ignoreResult()
    }
}

fun View.applyCornerRadius(@Px radius: Int) {
    // A radius of zero or less leaves the view untouched.
    if (radius > 0) {
        val cornerBackground: (Int) -> GradientDrawable = { color ->
            GradientDrawable().apply {
                cornerRadius = radius.toFloat()
                setColor(ColorStateList.valueOf(color))
            }
        }

        // A GradientDrawable is rounded in place; a ColorDrawable is replaced by a rounded
        // GradientDrawable of the same color; any other background, or none, becomes a rounded
        // drawable of color 0, which is transparent.
        when (val background = this.background) {
            is GradientDrawable -> background.cornerRadius = radius.toFloat()

            is ColorDrawable -> setBackground(cornerBackground(background.color))

            else -> setBackground(cornerBackground(0))
        }

        // Clipping follows the background's outline, which now has the rounded corners, and the
        // view is then drawn into a hardware layer.
        clipToOutline = true
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }
}

fun View.clipToRoundedOutline(@Px radius: Int) {
    if (radius > 0) {
        // The outline is rebuilt from the view's size on each call, so it follows resizes; e.g.
        // radius 16 on a 200x100 view gives a rect from (0, 0) to (200, 100) with 16 px corners,
        // and the background is left as it is.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
            }
        }
        clipToOutline = true
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }
}

/**
 * Returns the lifecycle scope of the nearest lifecycle owner set on this view or an ancestor, or
 * null if there is none.
 */
fun View.findLifecycleOwner(): LifecycleCoroutineScope? {
    return findViewTreeLifecycleOwner()?.let {
        it.lifecycleScope
    }
}

/**
 * The view helpers above in the call form their users take: `ButtonTextStyles.f(view, ...)`.
 */
object ButtonTextStyles {
    /**
     * applyTextStyle and applyTextAppearance both run the same extension.
     */
    fun applyTextStyle(textView: TextView, @StyleRes textAppearance: Int) = textView.applyTextAppearance(textAppearance)

    fun applyTextAppearance(textView: TextView, @StyleRes textAppearance: Int) = textView.applyTextAppearance(textAppearance)

    fun applyCornerRadius(view: View, @Px radius: Int) = view.applyCornerRadius(radius)

    /**
     * alpha is passed on as the ripple opacity.
     */
    fun setRippleColor(view: View, @ColorRes color: Int, alpha: Float = 0.4f) = view.setRippleColor(color, alpha)

    fun showKeyboard(view: View) = view.showSoftInput()

    fun hideKeyboard(view: View) = view.hideSoftInput()

    /** The view's bounds on screen. */
    fun getViewBounds(view: View) = view.screenRect

    fun visibleRect(view: View) = view.globalVisibleRect

    /** The group directly under the page or multi-view that holds [group]. */
    fun findParentContainer(group: ViewGroup) = group.findNearestParentGroup()

    fun findLifecycleOwner(view: View) = view.findLifecycleOwner()

    /**
     * Same call as findLifecycleOwner.
     */
    fun findLifecycleScope(view: View) = view.findLifecycleOwner()
}
