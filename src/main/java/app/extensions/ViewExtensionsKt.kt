/*
 * View helpers that run a callback once after layout, search the view tree upward or downward,
 * build image placeholders off the main thread, clear focus, adjust padding, fade in text and
 * apply backgrounds.
 */
package app.extensions

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import app.extensions.BindingLookups.getColorValue
import blurhash.BlurHashDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt
import tv.accedo.one.core.databinding.DefaultBindingElement

/**
 * The listener removes itself on the first layout where the view has a size, so the callback runs
 * once. If the view never gets a size, the listener stays registered.
 */
inline fun <T: View> T.onMeasured(crossinline callback: (view: T) -> Unit) {
    val view = this
    viewTreeObserver.addOnGlobalLayoutListener(object :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Passes when either width or height is above zero. A 0x0 measure keeps waiting.
            if (!(measuredWidth <= 0 && measuredHeight <= 0)) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                callback.invoke(view)
            }
        }
    })
}

/**
 * Checks this view first, then walks the parents. It compares exact classes, so a subclass does
 * not match, unlike findDescendantOfType.
 */
fun <T : View> View.findAncestorOfType(clazz: Class<T>): T? {
    if (this.javaClass == clazz) {
        return this as T
    }
    return (parent as? ViewGroup)?.findAncestorOfType(clazz)
}

/**
 * Depth-first, checking each view before its children, and returns the first match.
 */
fun View.findFirstView(predicate: (View) -> Boolean): View? {
    if (predicate(this)) {
        return this
    } else if (this is ViewGroup) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val result = child.findFirstView(predicate)
            if (result != null) {
                return result
            }
        }
    }
    return null
}

fun <T : View> View.findDescendantOfType(clazz: Class<T>): T? {
    // isInstance also matches subclasses of clazz.
    if (clazz.isInstance(this)) {
        return this as T
    }
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            val result = getChildAt(i).findDescendantOfType(clazz)
            if (result != null) {
                return result
            }
        }
    }
    return null
}


/**
 * The decoding runs on the Default dispatcher.
 */
internal suspend fun View.getPlaceholderDrawable(blurHash: String?): Drawable {
    return withContext(Dispatchers.Default) {
        if (!blurHash.isNullOrBlank()) {
            val widthFactor: Int
            val heightFactor: Int
            // The shorter side is scaled to ten: for 1080x608, 608/1080*10 rounds to 6. A 1000x20
            // view would round to 0, so coerceAtLeast lifts it to 1. An unmeasured view uses 10
            // for both.
            if (measuredHeight > 0 && measuredWidth > 0) {
                val longerSide = measuredHeight.coerceAtLeast(measuredWidth)
                val shorterSide = measuredHeight.coerceAtMost(measuredWidth)
                val factor = (shorterSide.toFloat() / longerSide * 10).roundToInt().coerceAtLeast(1)
                widthFactor=factor
                heightFactor=factor
            } else {
                widthFactor=10
                heightFactor=10
            }

            // The longer side always gets 10, so 1080x608 decodes with 10 and 6. A square view
            // gets 10 for both.
            val adjustedWidthFactor =
                if (measuredWidth > measuredHeight) 10 else widthFactor
            val adjustedHeightFactor =
                if (measuredHeight > measuredWidth) 10 else heightFactor

            val drawable = BitmapDrawable(
                resources,
                BlurHashDecoder.decode(
                    blurHash,
                    adjustedWidthFactor,
                    adjustedHeightFactor
                )
            )
            drawable
        } else {
            // Without a blur hash, fall back to the theme's secondary page background colour
            val drawable = ColorDrawable(
                DefaultBindingElement.getColorValue("theme.color.pageSecondaryBackground")
            )
            drawable
        }
    }
}

/**
 * Blocks descendant focus on the root while clearing, so focus is not handed back to a child. It
 * then restores the root's previous setting.
 */
fun View.clearFocusWithinRoot() {
    val viewGroup = rootView as ViewGroup
    val oldFocusability = viewGroup.descendantFocusability
    viewGroup.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
    viewGroup.clearFocus()
    viewGroup.descendantFocusability = oldFocusability
}

/**
 * Replaces only the top padding and returns the same view for chaining.
 */
fun View.withPaddingTop(padding: Int): View = apply {
    setPadding(
        paddingLeft,
        padding,
        paddingRight,
        paddingBottom
    )
}

/**
 * Starts fully transparent and animates to opaque over duration milliseconds.
 */
fun TextView.setTextWithFadeIn(string: String, duration: Long = 250) {
    alpha = 0F
    text = string
    animate().setDuration(duration).alpha(1F)
}

/**
 * Sets [drawable] as the background, taking over the colour of a plain colour background when it
 * is a shape, and clips the view to it.
 */
fun View.applyBackground(drawable: android.graphics.drawable.Drawable) {
    // Read before the background is replaced. Any background other than a ColorDrawable gives null
    // and leaves the new drawable's colour unchanged.
    val color = (background as? ColorDrawable)?.color
    if (color != null && drawable is android.graphics.drawable.GradientDrawable) drawable.setColor(color)
    background = drawable
    // Clips the view's content to the outline of the new background.
    clipToOutline = true
}

/** Screens of the large size classes (lg and up), such as TVs and large tablets. */
fun Context.isLargeScreen() =
    tv.accedo.one.dynamicui.utils.ViewFactoryUtils.sizeClass(this) >= tv.accedo.one.core.model.components.SizeEnum.lg

/** Screens of the medium size class and up. */
fun Context.isMediumScreen() =
    tv.accedo.one.dynamicui.utils.ViewFactoryUtils.sizeClass(this) >= tv.accedo.one.core.model.components.SizeEnum.md
