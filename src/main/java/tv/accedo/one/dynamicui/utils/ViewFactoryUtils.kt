/*
 * Turns the dynamic-UI component model into Android view settings. Most values arrive as maps
 * keyed by screen size class: sizeClass buckets the screen width, closestValue picks the entry for
 * it, and a default applies when the map yields nothing. Resolved values then feed layout params
 * for FlexboxLayout parents, corner radii, icons and grid spans. Item-template rules are matched
 * against a BindingContext by evaluating their conditions. Several functions are alternate names
 * that delegate to one implementation, so a change belongs in that implementation.
 */
package tv.accedo.one.dynamicui.utils

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap
import actions.ButtonActions
import app.extensions.dpToPx
import app.extensions.getDrawableByName
import app.extensions.iconNameWithStyle
import app.ui.style.findNearestParentGroup
import com.google.android.flexbox.FlexboxLayout
import tk.ConditionEvaluator
import tk.DictionaryElement
import tk.ElementFactory
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.CornerRadius
import tv.accedo.one.core.model.components.Gutter
import tv.accedo.one.core.model.components.Margins
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.RelativePosition
import tv.accedo.one.core.model.components.RelativeSize
import tv.accedo.one.core.model.components.RelativeSizes
import tv.accedo.one.core.model.components.SizeEnum
import tv.accedo.one.core.model.components.basic.ImageComponent
import tv.accedo.one.core.model.components.closestValue
import tv.accedo.one.core.model.components.data.GridComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.components.template.ItemTemplateRule

/**
 * Helpers of the view factory: values given per screen size class resolved for this screen,
 * layout params, corners, icons and item-template choice.
 */
object ViewFactoryUtils {

    /** The size class of the screen, by its width in dp. */
    fun sizeClass(context: Context): SizeEnum {
        // screenWidthDp is the current width, so the class can change with orientation and window
        // size.
        val widthDp = context.resources.configuration.screenWidthDp
        return when {
            // Upper bounds are exclusive: a 600dp screen is sm, 800dp is md and exactly 1200dp is
            // xl.
            widthDp < 576 -> SizeEnum.xs
            widthDp < 768 -> SizeEnum.sm
            widthDp < 992 -> SizeEnum.md
            widthDp < 1200 -> SizeEnum.lg
            widthDp < 1400 -> SizeEnum.xl
            else -> SizeEnum.xxl
        }
    }

    /** The value given for the size class closest to this screen's, or [defaultValue] if none. */
    fun <T> resolveValue(context: Context, values: HashMap<SizeEnum, T>, defaultValue: T): T =
        values.closestValue(sizeClass(context)) ?: defaultValue

    /**
     * These four are names for resolveValue and return the value unconverted, with no dp-to-pixel
     * step; resolvePadding is the one that converts.
     */
    fun toDimension(context: Context, values: HashMap<SizeEnum, Int>, defaultValue: Int) = resolveValue(context, values, defaultValue)
    fun scaledMargin(context: Context, values: HashMap<SizeEnum, Int>, defaultValue: Int) = resolveValue(context, values, defaultValue)
    fun parseDimension(context: Context, values: HashMap<SizeEnum, Int>, defaultValue: Int) = resolveValue(context, values, defaultValue)
    fun clampedMaxItems(context: Context, values: HashMap<SizeEnum, Int>, defaultValue: Int) = resolveValue(context, values, defaultValue)

    /** A padding given in dp per size class, in pixels; [defaultPx] where none is given. */
    fun resolvePadding(context: Context, values: HashMap<SizeEnum, Int>, defaultPx: Int): Int =
        values.closestValue(sizeClass(context))?.let { context.dpToPx(it.toFloat()) } ?: defaultPx

    /**
     * Defaults to 1, so an item with no weight for this screen counts as one unit.
     */
    fun resolveWeight(context: Context, weights: HashMap<SizeEnum, Float>): Float = resolveValue(context, weights, 1f)
    fun columnWeight(context: Context, weights: HashMap<SizeEnum, Float>) = resolveWeight(context, weights)

    /** The share of the width one item of weight 1 takes out of [weightSum]. */
    fun calculateWeightRatio(context: Context, weightSum: HashMap<SizeEnum, Float>): Float =
        1f / resolveWeight(context, weightSum).coerceAtLeast(1f)

    /** The "W:H" aspect ratio for this screen, 16:9 when none is given. */
    fun resolveAspectRatio(context: Context, ratios: HashMap<SizeEnum, String>): String =
        resolveValue(context, ratios, "16:9")
    fun aspectRatio(context: Context, ratios: HashMap<SizeEnum, String>) = resolveAspectRatio(context, ratios)
    fun dimensionRatio(context: Context, ratios: HashMap<SizeEnum, String>) = resolveAspectRatio(context, ratios)
    fun getDimensionRatio(context: Context, ratios: HashMap<SizeEnum, String>) = resolveAspectRatio(context, ratios)

    /**
     * Maps the two relative sizes to the framework's MATCH_PARENT and WRAP_CONTENT constants,
     * which are negative flags rather than pixel counts and must not be used in arithmetic.
     */
    fun toPixels(relativeSize: RelativeSize): Int = when (relativeSize) {
        RelativeSize.FILL_PARENT -> ViewGroup.LayoutParams.MATCH_PARENT
        RelativeSize.FIT_CONTENT -> ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /** Flexbox params (margin params for other parents) with the margins in pixels and the weight as flex grow. */
    fun createLayoutParamsWithHeight(context: Context, width: Int, height: Int, margins: Margins, weight: Float) =
        FlexboxLayout.LayoutParams(width, height).apply {
            // Each side is resolved for the size class separately, and a missing side becomes 0dp
            // before conversion to pixels.
            setMargins(
                context.dpToPx(resolveValue(context, margins.left, 0).toFloat()),
                context.dpToPx(resolveValue(context, margins.top, 0).toFloat()),
                context.dpToPx(resolveValue(context, margins.right, 0).toFloat()),
                context.dpToPx(resolveValue(context, margins.bottom, 0).toFloat()),
            )
            // Start and end are copied from left and right, so the params carry the same values in
            // their absolute and relative margins.
            marginStart = leftMargin
            marginEnd = rightMargin
            // A zero or negative weight leaves flexGrow at its Flexbox default, so the item does
            // not grow into spare space.
            if (weight > 0f) flexGrow = weight
        }

    /**
     * Both sides come from toPixels, so each side is MATCH_PARENT or WRAP_CONTENT, never a fixed
     * size.
     */
    fun createLayoutParams(context: Context, relativeSizes: RelativeSizes, margins: Margins, weight: Float) =
        createLayoutParamsWithHeight(context, toPixels(relativeSizes.width), toPixels(relativeSizes.height), margins, weight)

    /** Layout params with the explicit width and height (dp) where given, the other side from the aspect ratio. */
    fun createSizedLayoutParams(
        context: Context,
        relativeSizes: RelativeSizes,
        contentWidth: HashMap<SizeEnum, Int>,
        contentHeight: HashMap<SizeEnum, Int>,
        aspectRatios: HashMap<SizeEnum, String>,
        margins: Margins,
        weight: Float,
    ): FlexboxLayout.LayoutParams {
        // Explicit sizes are in dp and become pixels here, and a side with no value for this
        // screen stays null.
        var width = contentWidth.closestValue(sizeClass(context))?.let { context.dpToPx(it.toFloat()) }
        var height = contentHeight.closestValue(sizeClass(context))?.let { context.dpToPx(it.toFloat()) }
        // The string is split on ":" and parts that are not numbers are dropped, so "16x9" or
        // "16:abc" yields fewer than two parts and the ratio is ignored.
        val ratio = aspectRatios.closestValue(sizeClass(context))?.split(":")?.mapNotNull { it.trim().toFloatOrNull() }
        if (ratio != null && ratio.size == 2 && ratio[0] > 0f && ratio[1] > 0f) {
            // Only a single missing side is derived. With width 160dp at density 2 (320px) and
            // "16:9", height becomes 320 * 9 / 16 = 180px, and any fraction is truncated. When
            // both sides or neither are given, the ratio is not used.
            if (width != null && height == null) height = (width * ratio[1] / ratio[0]).toInt()
            else if (height != null && width == null) width = (height * ratio[0] / ratio[1]).toInt()
        }
        // A side still null falls back to its relative size flag.
        return createLayoutParamsWithHeight(
            context, width ?: toPixels(relativeSizes.width), height ?: toPixels(relativeSizes.height), margins, weight
        )
    }
    fun layoutParams(context: Context, relativeSizes: RelativeSizes, contentWidth: HashMap<SizeEnum, Int>, contentHeight: HashMap<SizeEnum, Int>,
                     aspectRatios: HashMap<SizeEnum, String>, margins: Margins, weight: Float) =
        createSizedLayoutParams(context, relativeSizes, contentWidth, contentHeight, aspectRatios, margins, weight)
    fun layoutParamsFor(context: Context, relativeSizes: RelativeSizes, contentWidth: HashMap<SizeEnum, Int>, contentHeight: HashMap<SizeEnum, Int>,
                        aspectRatios: HashMap<SizeEnum, String>, margins: Margins, weight: Float) =
        createSizedLayoutParams(context, relativeSizes, contentWidth, contentHeight, aspectRatios, margins, weight)

    /**
     * CENTER maps to horizontal centering only, leaving vertical gravity unset.
     */
    fun gravityFor(position: RelativePosition): Int = when (position) {
        RelativePosition.START -> Gravity.START
        RelativePosition.CENTER -> Gravity.CENTER_HORIZONTAL
        RelativePosition.END -> Gravity.END
    }

    /**
     * Fill crops to cover the view, fit letterboxes inside it, and scale-to-fill stretches without
     * keeping the aspect ratio.
     */
    fun getScaleType(contentMode: ImageComponent.ContentMode): ImageView.ScaleType = when (contentMode) {
        ImageComponent.ContentMode.SCALE_ASPECT_FILL -> ImageView.ScaleType.CENTER_CROP
        ImageComponent.ContentMode.SCALE_ASPECT_FIT -> ImageView.ScaleType.FIT_CENTER
        ImageComponent.ContentMode.SCALE_TO_FILL -> ImageView.ScaleType.FIT_XY
    }

    /**
     * Gutters are 0, 8, 16 or 24dp converted to pixels, so at density 2 MEDIUM is 32px.
     */
    fun gutterToPixels(gutter: Gutter, context: Context): Int = context.dpToPx(
        when (gutter) {
            Gutter.NONE -> 0f
            Gutter.SMALL -> 8f
            Gutter.MEDIUM -> 16f
            Gutter.LARGE -> 24f
        }
    )

    /**
     * The corner radius in pixels named by the item template's, else the container's,
     * `cornerRadius` property (NONE, SMALL, MEDIUM, LARGE); 0 when [applyCornerRadius] is false.
     */
    fun getCornerRadius(
        context: Context,
        containerProperties: Map<String, Any?>,
        itemTemplateProperties: Map<String, Any?>,
        applyCornerRadius: Boolean,
    ): Int {
        if (!applyCornerRadius) return 0
        // The item template's value takes precedence even when the container also sets one, and a
        // non-string value is matched by its toString.
        val name = (itemTemplateProperties["cornerRadius"] ?: containerProperties["cornerRadius"])?.toString()
        // Matching ignores case, so "small" and "SMALL" both work, and an unknown or missing name
        // gives NONE.
        val radius = CornerRadius.values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: CornerRadius.NONE
        return context.dpToPx(radius.value.toFloat())
    }
    fun cornerRadiusFor(context: Context, containerProperties: Map<String, Any?>, itemTemplateProperties: Map<String, Any?>, applyCornerRadius: Boolean) =
        getCornerRadius(context, containerProperties, itemTemplateProperties, applyCornerRadius)

    /** A transparent background with the corner radius of [getCornerRadius]. */
    fun createCornerBackground(
        context: Context,
        containerProperties: Map<String, Any?>,
        itemTemplateProperties: Map<String, Any?>,
        applyCornerRadius: Boolean,
    ): Drawable = GradientDrawable().apply {
        // Each call builds a new drawable, so views never share its state.
        cornerRadius = getCornerRadius(context, containerProperties, itemTemplateProperties, applyCornerRadius).toFloat()
    }
    fun cornerRadiusDrawable(context: Context, containerProperties: Map<String, Any?>, itemTemplateProperties: Map<String, Any?>, applyCornerRadius: Boolean) =
        createCornerBackground(context, containerProperties, itemTemplateProperties, applyCornerRadius)

    /** The drawable of icon [name] in the theme's icon style, tinted with [tint] if given. */
    fun createIconDrawable(context: Context, name: String, tint: Int? = null): Drawable? {
        if (name.isEmpty()) return null
        // The theme-styled name is tried first and the plain name is the fallback. mutate gives
        // this drawable its own state, so tinting it leaves other users of the same resource
        // untouched.
        val drawable = (context.getDrawableByName(name.iconNameWithStyle()) ?: context.getDrawableByName(name))
            ?.mutate() ?: return null
        // Wrapped with DrawableCompat so setTint also works on drawables from before native
        // tinting.
        return if (tint == null) drawable else DrawableCompat.wrap(drawable).also { DrawableCompat.setTint(it, tint) }
    }
    fun getIconDrawable(context: Context, name: String, tint: Int? = null) = createIconDrawable(context, name, tint)
    fun iconDrawable(context: Context, name: String) = createIconDrawable(context, name)
    fun getDrawable(context: Context, name: String) = createIconDrawable(context, name)

    /**
     * Sizes below 1 are raised to 1 because a bitmap cannot have a zero dimension. The result is a
     * fixed-size bitmap copy, so a vector source no longer scales.
     */
    fun scaleIcon(context: Context, drawable: Drawable, width: Int, height: Int): Drawable =
        BitmapDrawable(context.resources, drawable.toBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1)))

    /** The first rule whose condition holds for [bindingContext] (no condition always holds). */
    fun findItemTemplate(rules: List<ItemTemplateRule>, bindingContext: BindingContext): ItemTemplateRule? =
        rules.firstOrNull { rule ->
            val condition = rule.condition ?: return@firstOrNull true
            // An EvaluationException counts as no match, so a broken condition falls through to
            // the next rule, while other exceptions propagate.
            try {
                with(ConditionEvaluator) { condition.evaluate(bindingContext) }
            } catch (e: ConditionEvaluator.EvaluationException) {
                false
            }
        }

    /** The index of [findItemTemplate]'s rule, 0 when none matches. */
    fun findTemplateIndex(rules: List<ItemTemplateRule>, bindingContext: BindingContext): Int =
        findItemTemplate(rules, bindingContext)?.let { rules.indexOf(it) } ?: 0

    /** The `index` binding of an item. */
    fun indexElement(index: Int): DictionaryElement = ElementFactory.create("index", index)
    fun indexBinding(index: Int) = indexElement(index)

    /**
     * An empty feed: shows the empty-feed template in the container of [view], bound with the
     * feed's context, or hides the container when there is no template.
     */
    suspend fun populateEmptyFeed(
        view: ViewGroup,
        component: OneComponent,
        bindingContext: BindingContext,
        feedContext: BindingContext,
        emptyFeedTemplate: ContainerTemplate?,
        viewFactory: ButtonActions,
        actionListener: ButtonActions.ActionListener,
        pageProperties: Map<String, Any>,
        containerProperties: Map<String, Any>,
        itemTemplateProperties: Map<String, Any>,
    ) {
        // The nearest parent group is what gets shown or hidden, so the whole enclosing group goes
        // with an empty feed; without one, the view itself is used.
        val container = view.findNearestParentGroup() ?: view
        if (emptyFeedTemplate == null) {
            container.visibility = View.GONE
            return
        }
        val emptyView = viewFactory.createView(
            view.context, emptyFeedTemplate.component, null, actionListener, pageProperties,
            emptyFeedTemplate.properties, itemTemplateProperties
        )
        // Old children are removed first so the empty view replaces any items instead of being
        // appended after them.
        view.removeAllViews()
        view.addView(emptyView)
        (emptyView as? ButtonActions.ActionBindable)?.let {
            // The feed context is added to the caller's context so the template can bind feed
            // values, and refresh then redraws with it.
            it.setBindingContext(bindingContext.plusContext(feedContext))
            it.refresh()
        }
        // Set back to visible because an earlier call may have hidden the container.
        container.visibility = View.VISIBLE
    }
    suspend fun showEmptyFeedTemplate(
        view: ViewGroup, component: OneComponent, bindingContext: BindingContext, feedContext: BindingContext,
        emptyFeedTemplate: ContainerTemplate?, viewFactory: ButtonActions, actionListener: ButtonActions.ActionListener,
        pageProperties: Map<String, Any>, containerProperties: Map<String, Any>, itemTemplateProperties: Map<String, Any>,
    ) = populateEmptyFeed(view, component, bindingContext, feedContext, emptyFeedTemplate, viewFactory, actionListener,
        pageProperties, containerProperties, itemTemplateProperties)

    /** The rows a grid's highlight row spans: as many as its large first item's columns. */
    fun calculateRows(component: GridComponent, context: Context): Int =
        calculateHighlightSpan(context, component.itemTemplates, component.weightSum)
    fun maxRows(component: GridComponent, context: Context) = calculateRows(component, context)

    /** How many columns (and rows) the first item of a highlight row spans: its template's weight. */
    fun calculateHighlightSpan(context: Context, itemTemplates: List<ItemTemplateRule>, weightSum: HashMap<SizeEnum, Float>): Int {
        // The span is the first template's weight for this screen, truncated, so 2.7 gives 2, and
        // no templates give 1. It is then clamped between 1 and the weight sum: a weight of 6 in a
        // sum of 4 gives 4, and a sum below 1 still allows 1.
        val span = itemTemplates.firstOrNull()?.let { resolveWeight(context, it.templateWeights) } ?: 1f
        return span.toInt().coerceIn(1, resolveWeight(context, weightSum).toInt().coerceAtLeast(1))
    }

    /** Grids draw a focus ring around items on TV, where items are focused by key. */
    fun supportsFocusRing(component: GridComponent, context: Context): Boolean =
        app.extensions.ViewUtils.isTv(context) && component.itemTemplates.isNotEmpty()
}
