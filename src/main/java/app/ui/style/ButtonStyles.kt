/*
 * Builds the color state lists and drawables for buttons, focus highlights, menus and rounded
 * surfaces. Each color comes from a ButtonColors resource, read through ViewUtils, often at a
 * reduced alpha. Most of these colors go into a ColorStateList keyed by view states. Those lists
 * either tint a white PaintDrawable or go, with a theme button entry, to
 * DrawableFactory.createButtonBackground. stateSets and buildStateColors are parallel arrays that
 * must stay index-aligned, because a ColorStateList uses the first state set the view matches. In
 * dark mode each button color list is built from two colors instead of alpha variants of one.
 */
package app.ui.style

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.DrawableFactory
import app.extensions.BindingLookups
import app.extensions.BindingLookups.getTheme
import app.extensions.ViewUtils
import com.farmjournalradio.my.farm.radio.R
import theme.ButtonColors
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.GradientDirection
import tv.accedo.one.core.model.components.GradientProperty
import tv.accedo.one.core.model.components.OneColor
import tv.accedo.one.core.model.config.Style

// State combinations matching the colors produced by buildStateColors, most specific first.
@JvmField
val stateSets: Array<IntArray> = arrayOf(
    intArrayOf(android.R.attr.state_checked, android.R.attr.state_focused, android.R.attr.state_pressed),
    intArrayOf(android.R.attr.state_checked, android.R.attr.state_pressed),
    intArrayOf(android.R.attr.state_checked, android.R.attr.state_focused),
    intArrayOf(android.R.attr.state_checked),
    intArrayOf(android.R.attr.state_selected, android.R.attr.state_focused, android.R.attr.state_pressed),
    intArrayOf(android.R.attr.state_selected, android.R.attr.state_pressed),
    intArrayOf(android.R.attr.state_selected, android.R.attr.state_focused),
    intArrayOf(android.R.attr.state_selected),
    intArrayOf(android.R.attr.state_focused, android.R.attr.state_pressed),
    intArrayOf(android.R.attr.state_focused),
    intArrayOf(android.R.attr.state_pressed),
    StateSet.NOTHING,
)

/**
 * Looks up two icons by name: iconName with "_state_true" when checked, and with "_state_false"
 * otherwise. For example, "play" becomes "play_state_true" and "play_state_false".
 */
fun Context.createCheckedIconDrawable(iconName: String): StateListDrawable {
    val drawable = StateListDrawable()
    drawable.addState(
        intArrayOf(android.R.attr.state_checked),
        ViewUtils.getDrawableByName(this, iconName.toStateIconName(true)),
    )
    drawable.addState(
        intArrayOf(-android.R.attr.state_checked),
        ViewUtils.getDrawableByName(this, iconName.toStateIconName(false)),
    )
    drawable.addState(StateSet.NOTHING, ViewUtils.getDrawableByName(this, iconName.toStateIconName(false)))
    return drawable
}

/**
 * Index i of the result is the color for stateSets[i], so both arrays must change together.
 * Pressed wins over focus in every combined set, while focus wins over checked or selected. For
 * example, checked plus focused without pressed is index 2 and gives focusedColor. Checked or
 * selected alone gives selectedColor, and anything that matches no earlier set gives defaultColor.
 */
fun buildStateColors(defaultColor: Int, focusedColor: Int, pressedColor: Int, selectedColor: Int): IntArray =
    intArrayOf(
        pressedColor, pressedColor, focusedColor, selectedColor,
        pressedColor, pressedColor, focusedColor, selectedColor,
        pressedColor, focusedColor, pressedColor, defaultColor,
    )

/**
 * Only "GRADIENT" gives a downward gradient built from the menuGradient color. "OPAQUE" and every
 * other value give a solid menuBackground color.
 */
fun Context.createMenuBackgroundDrawable(menuStyle: Style): Drawable = when (menuStyle.background) {
    "OPAQUE" -> ColorDrawable(ViewUtils.getColor(this, ButtonColors.menuBackground))
    "GRADIENT" -> DrawableFactory.createGradient(
        GradientProperty(GradientDirection.DOWN, OneColor(ViewUtils.getColor(this, ButtonColors.menuGradient))),
    )
    else -> ColorDrawable(ViewUtils.getColor(this, ButtonColors.menuBackground))
}

/**
 * The focus shape is transparent at rest and has the focusBox color when focused. When pressed it
 * is that color blended 10% toward black, and when only checked or selected it is focusContent at
 * 30% alpha. The padding takes effect only for the "LINE" style; the default Rect() means no
 * inset.
 */
fun Context.createFocusDrawable(focusStyle: String, padding: Rect = Rect()): Drawable {
    val focusColor = ViewUtils.getColor(this, ButtonColors.focusBox)
    return createPaintFocusDrawable(
        focusStyle,
        Color.TRANSPARENT,
        focusColor,
        ColorUtils.blendARGB(focusColor, Color.BLACK, 0.1f),
        ViewUtils.getColorWithAlpha(this, ButtonColors.focusContent, 0.3f),
        padding,
    )
}

/**
 * Unfocused content is focusContent at 70% alpha. Focused content is fully opaque: focusBoxContent
 * for the "BOX" style and focusContent for any other style.
 */
fun Context.focusColorList(focusStyle: String) = focusStateColorList(
    defaultColor = ViewUtils.getColorWithAlpha(this, ButtonColors.focusContent, 0.7f),
    focusedColor = if (focusStyle == "BOX") ViewUtils.getColor(this, ButtonColors.focusBoxContent)
    else ViewUtils.getColor(this, ButtonColors.focusContent)
)

// Draws a bar of strokeWidth height along the bottom edge of the bounds, inset by padding.
fun createInsetCornerDrawable(
    color: Int,
    strokeWidth: Int,
    cornerRadius: Float = strokeWidth / 2f,
    padding: Rect = Rect(),
): PaintDrawable {
    // Overrides setBounds so that whatever bounds the host assigns, only a strip at the bottom is
    // painted. For example, bounds (0,0,100,50), strokeWidth 4 and padding (2,1,3,5) give left 2,
    // top 50-4-5+1=42, right 97 and bottom 45. The strip is therefore strokeWidth minus
    // padding.top tall.
    val drawable = object : PaintDrawable(color) {
        override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
            super.setBounds(
                left + padding.left,
                bottom - strokeWidth - padding.bottom + padding.top,
                right - padding.right,
                bottom - padding.bottom,
            )
        }
    }
    // With the default radius of strokeWidth / 2, a strokeWidth of 4 gives a radius of 2, which
    // fully rounds the ends of the bar.
    drawable.setCornerRadius(cornerRadius)
    return drawable
}

/**
 * For example, "heart" with true gives "heart_state_true".
 */
fun String.toStateIconName(state: Boolean): String = this + "_state_" + state

/**
 * The order matters because the first matching set wins. An enabled view that is focused, hovered
 * or pressed gets interacted. A disabled, focused view gets disabledInteracted, and any other
 * disabled view gets disabled. The empty set at the end catches enabled views at rest. By default
 * disabledInteracted equals disabled, so callers that pass three colors get one disabled color.
 */
fun interactionColorList(
    defaultColor: Int,
    interacted: Int,
    disabled: Int,
    disabledInteracted: Int = disabled,
): ColorStateList = ColorStateList(
    arrayOf(
        intArrayOf(android.R.attr.state_enabled, android.R.attr.state_focused),
        intArrayOf(android.R.attr.state_enabled, android.R.attr.state_hovered),
        intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
        intArrayOf(-android.R.attr.state_enabled, android.R.attr.state_focused),
        intArrayOf(-android.R.attr.state_enabled),
        StateSet.NOTHING,
    ),
    intArrayOf(interacted, interacted, interacted, disabledInteracted, disabled, defaultColor),
)

/**
 * Uses one resource at three strengths: full for rest, 70% alpha for interaction and 30% alpha
 * when disabled.
 */
fun Context.derivedColorList(colorRes: Int): ColorStateList = interactionColorList(
    ViewUtils.getColor(this, colorRes),
    ViewUtils.getColorWithAlpha(this, colorRes, 0.7f),
    ViewUtils.getColorWithAlpha(this, colorRes, 0.3f),
)

/**
 * The button color functions below share this pattern: in dark mode a pair of resources via
 * interactiveColorList, in light mode alpha variants of one resource via derivedColorList. Dark
 * mode is checked on each call, so a list keeps the mode that was active when it was built.
 */
fun Context.primaryButtonBackgroundColors(): ColorStateList =
    if (ViewUtils.isDarkMode(this)) {
        interactiveColorList(ButtonColors.secondaryButtonBackground, ButtonColors.primaryButtonBackground)
    } else {
        derivedColorList(ButtonColors.primaryButtonBackground)
    }

/**
 * Passes the theme's button.primary entry, with the border list before the background list, to
 * DrawableFactory. New color lists are resolved on every call.
 */
fun Context.createPrimaryButtonDrawable(): GradientDrawable = DrawableFactory.createButtonBackground(
    this,
    DefaultBindingElement.getTheme().button.primary,
    primaryButtonBorderColors(),
    primaryButtonBackgroundColors(),
)

fun Context.primaryButtonBorderColors(): ColorStateList =
    if (ViewUtils.isDarkMode(this)) {
        interactiveColorList(ButtonColors.secondaryButtonBorder, ButtonColors.primaryButtonBorder)
    } else {
        derivedColorList(ButtonColors.primaryButtonBorder)
    }

fun Context.primaryButtonTextColors(): ColorStateList =
    if (ViewUtils.isDarkMode(this)) {
        interactiveColorList(ButtonColors.secondaryButtonText, ButtonColors.primaryButtonText)
    } else {
        derivedColorList(ButtonColors.primaryButtonText)
    }

/**
 * In dark mode a promo button rests in its own color and takes the primary background color when
 * focused, hovered or pressed.
 */
fun Context.promoButtonBackgroundColors(): ColorStateList =
    if (ViewUtils.isDarkMode(this)) {
        interactiveColorList(ButtonColors.promoButtonBackground, ButtonColors.primaryButtonBackground)
    } else {
        derivedColorList(ButtonColors.promoButtonBackground)
    }

fun Context.createPromoButtonDrawable(): GradientDrawable = DrawableFactory.createButtonBackground(
    this,
    DefaultBindingElement.getTheme().button.promo,
    promoButtonBorderColors(),
    promoButtonBackgroundColors(),
)

fun Context.promoButtonBorderColors(): ColorStateList =
    if (ViewUtils.isDarkMode(this)) {
        interactiveColorList(ButtonColors.promoButtonBorder, ButtonColors.primaryButtonBorder)
    } else {
        derivedColorList(ButtonColors.promoButtonBorder)
    }

fun Context.promoButtonTextColors(): ColorStateList =
    if (ViewUtils.isDarkMode(this)) {
        interactiveColorList(ButtonColors.promoButtonText, ButtonColors.primaryButtonText)
    } else {
        derivedColorList(ButtonColors.promoButtonText)
    }

/**
 * In dark mode this returns the same resource pair as primaryButtonBackgroundColors. The same
 * holds for the secondary border and text lists, so in dark mode secondary and primary buttons
 * differ only through the theme entry given to createButtonBackground.
 */
fun Context.secondaryButtonBackgroundColors(): ColorStateList =
    if (ViewUtils.isDarkMode(this)) {
        interactiveColorList(ButtonColors.secondaryButtonBackground, ButtonColors.primaryButtonBackground)
    } else {
        derivedColorList(ButtonColors.secondaryButtonBackground)
    }

fun Context.createSecondaryButtonDrawable(): GradientDrawable = DrawableFactory.createButtonBackground(
    this,
    DefaultBindingElement.getTheme().button.secondary,
    secondaryButtonBorderColors(),
    secondaryButtonBackgroundColors(),
)

fun Context.secondaryButtonBorderColors(): ColorStateList =
    if (ViewUtils.isDarkMode(this)) {
        interactiveColorList(ButtonColors.secondaryButtonBorder, ButtonColors.primaryButtonBorder)
    } else {
        derivedColorList(ButtonColors.secondaryButtonBorder)
    }

fun Context.secondaryButtonTextColors(): ColorStateList =
    if (ViewUtils.isDarkMode(this)) {
        interactiveColorList(ButtonColors.secondaryButtonText, ButtonColors.primaryButtonText)
    } else {
        derivedColorList(ButtonColors.secondaryButtonText)
    }

/**
 * The rest color and the interacted color come from two resources, and each has its own disabled
 * variant at 30% alpha. For example, a disabled, focused view shows interactedColorRes at 30%.
 */
fun Context.interactiveColorList(defaultColorRes: Int, interactedColorRes: Int): ColorStateList =
    interactionColorList(
        ViewUtils.getColor(this, defaultColorRes),
        ViewUtils.getColor(this, interactedColorRes),
        ViewUtils.getColorWithAlpha(this, defaultColorRes, 0.3f),
        ViewUtils.getColorWithAlpha(this, interactedColorRes, 0.3f),
    )

/**
 * The shape is painted white and then fully recolored by the tint list, so the colors passed in
 * are the only colors shown. "LINE" gives a rounded bar along the bottom, inset by padding. Any
 * other style fills the full bounds with square corners and ignores padding.
 */
fun Context.createPaintFocusDrawable(
    focusStyle: String,
    defaultColor: Int,
    focusedColor: Int,
    pressedColor: Int,
    selectedColor: Int,
    padding: Rect,
): Drawable {
    val tint = ColorStateList(stateSets, buildStateColors(defaultColor, focusedColor, pressedColor, selectedColor))
    val strokeWidth = ViewUtils.getDimenPixelSize(this, 4)
    val drawable = if (focusStyle == "LINE") {
        createInsetCornerDrawable(
            color = Color.WHITE,
            strokeWidth = strokeWidth,
            padding = padding,
        )
    } else {
        PaintDrawable(Color.WHITE).apply { setCornerRadius(0f) }
    }
    DrawableCompat.setTintList(drawable, tint)
    return drawable
}

/**
 * The empty state set matches every state, so it must stay last or it would hide the focused
 * entry.
 */
fun focusStateColorList(defaultColor: Int, focusedColor: Int): ColorStateList {
    val states = arrayOf(
        intArrayOf(android.R.attr.state_focused),
        intArrayOf(),
    )
    val colors = intArrayOf(focusedColor, defaultColor)
    return ColorStateList(states, colors)
}

/**
 * Resolves the color through the holder's itemView context, so callers need no Context of their
 * own.
 */
fun RecyclerView.ViewHolder.getViewHolderColor(@ColorRes colorRes: Int): Int = ViewUtils.getColor(itemView.context, colorRes)

fun RecyclerView.ViewHolder.getViewHolderColorAlpha(@ColorRes colorRes: Int, alpha: Float): Int = ViewUtils.getColorWithAlpha(itemView.context, colorRes, alpha)

fun Context.createBackgroundColorDrawable(): ColorDrawable = ColorDrawable(ViewUtils.getColor(this, ButtonColors.screenBackground))

/**
 * Stacks two layers, a fill from createPaintFocusDrawable and a bottom separator bar drawn over
 * it. Both layers use the same padding.
 */
fun Context.createLayeredFocusDrawable(focusStyle: String, padding: Rect): Drawable {
    val focusColor = ViewUtils.getColor(this, ButtonColors.focusAccent)
    // An alpha of 32 out of 255 is about 12.5% opacity.
    val pressedColor = ColorUtils.setAlphaComponent(focusColor, 32)
    val darkModeSelectedColor = if (ViewUtils.isDarkMode(this)) ViewUtils.getColorWithAlpha(this, ButtonColors.selectedAccent, 0.3f) else ViewUtils.getColor(this, ButtonColors.focusAccent)
    val strokeWidth = ViewUtils.getDimenPixelSize(this, 4)
    // Only the separator shows selection: selectedAccent at 30% alpha in dark mode and focusAccent
    // in light mode. The fill below passes TRANSPARENT for selection.
    val separatorTint = ColorStateList(stateSets, buildStateColors(Color.TRANSPARENT, focusColor, pressedColor, darkModeSelectedColor))
    val separator = createInsetCornerDrawable(
        color = Color.WHITE,
        strokeWidth = strokeWidth,
        padding = padding,
    )
    DrawableCompat.setTintList(separator, separatorTint)
    val fill = createPaintFocusDrawable(focusStyle, Color.TRANSPARENT, focusColor, pressedColor, Color.TRANSPARENT, padding)
    return LayerDrawable(arrayOf(fill, separator))
}

/**
 * Both entries use the same color, so the list gives selectedAccent whether or not the view is
 * focused.
 */
fun Context.checkedColorStateList(): ColorStateList {
    val checkedColor = ViewUtils.getColor(this, ButtonColors.selectedAccent)
    return focusStateColorList(defaultColor = checkedColor, focusedColor = checkedColor)
}

/**
 * A rectangle with corners of 7.5dp, converted to pixels for the current display, filled with the
 * roundedSurface color.
 */
fun Context.createRoundedSurfaceDrawable(): Drawable {
    return GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        color = ColorStateList.valueOf(ViewUtils.getColor(this@createRoundedSurfaceDrawable, ButtonColors.roundedSurface))
        cornerRadius = ViewUtils.dpToPx(this@createRoundedSurfaceDrawable, 7.5f).toFloat()
    }
}

/**
 * The same shape as createRoundedSurfaceDrawable, with the roundedSurface color at 20% alpha.
 */
fun Context.createRoundedSurfaceDimDrawable(): Drawable {
    return GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        color = ColorStateList.valueOf(ViewUtils.getColorWithAlpha(this@createRoundedSurfaceDimDrawable, ButtonColors.roundedSurface, 0.2f))
        cornerRadius = ViewUtils.dpToPx(this@createRoundedSurfaceDimDrawable, 7.5f).toFloat()
    }
}

/**
 * The active drawable while the view has focus, the inactive one otherwise.
 */
fun View.setBackgroundDrawables(inactiveBackgroundDrawable: Drawable, activeBackgroundDrawable: Drawable) {
    // The focused entry must come before the StateSet.NOTHING entry, because the empty set matches
    // every state.
    background = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_focused), activeBackgroundDrawable)
        addState(StateSet.NOTHING, inactiveBackgroundDrawable)
    }
}

/**
 * The styles above in the call form their users take: `ButtonStyles.f(context, ...)`.
 */
object ButtonStyles {
    val progressBarStyle = R.style.OneProgressBar

    fun createPrimaryButtonBackground(context: Context) = context.createPrimaryButtonDrawable()

    fun createSecondaryButtonBackground(context: Context) = context.createSecondaryButtonDrawable()

    fun createPromoButtonBackground(context: Context) = context.createPromoButtonDrawable()

    /**
     * Returns the primary button text colors.
     */
    fun primaryButtonIconColors(context: Context) = context.primaryButtonTextColors()

    /**
     * Returns the secondary button text colors.
     */
    fun tertiaryButtonColors(context: Context) = context.secondaryButtonTextColors()

    /**
     * Returns the promo button text colors.
     */
    fun secondaryButtonStrokeColors(context: Context) = context.promoButtonTextColors()

    fun menuBackground(context: Context, menuStyle: Style) = context.createMenuBackgroundDrawable(menuStyle)

    fun focusBackground(context: Context, focusStyle: String, padding: Rect = Rect()) =
        context.createFocusDrawable(focusStyle, padding)

    fun createLayeredFocusDrawable(context: Context, focusStyle: String, padding: Rect) =
        context.createLayeredFocusDrawable(focusStyle, padding)

    fun focusColorList(context: Context, focusStyle: String) = context.focusColorList(focusStyle)

    fun createIconStateDrawable(context: Context, iconName: String) = context.createCheckedIconDrawable(iconName)

    fun createBackgroundColorDrawable(context: Context) = context.createBackgroundColorDrawable()

    fun getViewHolderColor(holder: RecyclerView.ViewHolder, @ColorRes colorRes: Int) = holder.getViewHolderColor(colorRes)

    fun getViewHolderColorAlpha(holder: RecyclerView.ViewHolder, @ColorRes colorRes: Int, alpha: Float) =
        holder.getViewHolderColorAlpha(colorRes, alpha)
}
