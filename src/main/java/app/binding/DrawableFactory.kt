package app.binding

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import app.extensions.dpToPx
import app.extensions.dpToPxInt
import app.extensions.parseColorOrZero
import logging.Logger
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.GradientDirection
import tv.accedo.one.core.model.components.GradientProperty
import tv.accedo.one.core.model.components.OneColor
import tv.accedo.one.core.model.config.Button

/**
 * Object responsible for creating various drawable types for UI elements.
 */
object DrawableFactory {

    /**
     * Creates a button background drawable with the given parameters.
     *
     * @param context The context used for resource access
     * @param button The button configuration
     * @param strokeColor The color state list for the button's stroke
     * @param backgroundColor The color state list for the button's fill
     * @return A GradientDrawable configured for button background
     */
    fun createButtonBackground(
        context: Context,
        button: Button,
        strokeColor: ColorStateList,
        backgroundColor: ColorStateList
    ): GradientDrawable {
        val gd = GradientDrawable()
        gd.shape = GradientDrawable.RECTANGLE

        // The size in dp before conversion; 90 dp is large enough that most buttons get fully
        // rounded ends.
        val cornerRadius = when (button.shape) {
            Button.ButtonShape.PILL -> 90
            Button.ButtonShape.ROUNDED -> 10
            Button.ButtonShape.SQUARED -> 0
        }

        gd.cornerRadius = context.dpToPxInt(cornerRadius).toFloat()
        gd.color = backgroundColor
        // The stroke is always 2.5 dp, whatever the shape.
        gd.setStroke(context.dpToPx(2.5f), strokeColor)

        return gd
    }

    /**
     * Creates a GradientDrawable based on the given gradient property.
     *
     * @param gradientProperty The gradient configuration
     * @param endColor Optional end color, derived from the start color if not specified
     * @return A GradientDrawable configured with the specified gradient
     */
    fun createGradient(
        gradientProperty: GradientProperty,
        endColor: Int = Int.MIN_VALUE
    ): Drawable {
        // Parse the start color with error handling
        val fromColor = try {
            Color.parseColor(gradientProperty.oneColor.colorValue)
        } catch (e: IllegalArgumentException) {
            // A colour that cannot be parsed gives a transparent start instead of an exception.
            Logger.warn("Color parsing has failed, due to color is '${gradientProperty.oneColor.colorValue}'. Falling back to transparent.")
            Color.TRANSPARENT
        }

        // Use provided end color or derive one from the start color
        val toColor = if (endColor == Int.MIN_VALUE) ColorUtils.setAlphaComponent(fromColor, 0) else endColor

        // Map gradient direction to GradientDrawable orientation
        val orientation = when (gradientProperty.direction) {
            GradientDirection.UP -> GradientDrawable.Orientation.BOTTOM_TOP
            GradientDirection.DOWN -> GradientDrawable.Orientation.TOP_BOTTOM
            GradientDirection.LEFT -> GradientDrawable.Orientation.RIGHT_LEFT
            GradientDirection.RIGHT -> GradientDrawable.Orientation.LEFT_RIGHT
        }

        // Create and return the gradient drawable
        return GradientDrawable(orientation, intArrayOf(fromColor, toColor))
    }

    /**
     * Creates a layered progress drawable with background, progress and secondary progress layers.
     *
     * @param backgroundColor Background color (as color int)
     * @param progressColor Progress color (as color int)
     * @param secondaryProgressColor Secondary progress color (as color int)
     * @param rounded Corner radius for all shapes
     * @return A LayerDrawable configured as a progress bar background
     */
    fun createProgressDrawable(
        backgroundColor: Int,
        progressColor: Int,
        @ColorInt secondaryProgressColor: Int = 0,
        rounded: Float = 0f
    ): LayerDrawable {
        // Create background shape
        val backgroundShape = createRoundRect(backgroundColor, rounded)

        // Create progress shape with left-to-right clipping
        val progressShape = createRoundRect(progressColor, rounded)
        // Gravity.LEFT with HORIZONTAL clipping shows the fill from the left edge, in proportion
        // to the level.
        val progress = ClipDrawable(progressShape, Gravity.LEFT, ClipDrawable.HORIZONTAL)

        // Create secondary progress shape with left-to-right clipping
        val secondaryProgressShape = createRoundRect(secondaryProgressColor, rounded)
        val secondaryProgress = ClipDrawable(secondaryProgressShape, Gravity.LEFT, ClipDrawable.HORIZONTAL)

        // Combine into a layer drawable
        return LayerDrawable(arrayOf(backgroundShape, secondaryProgress, progress)).apply {
            // These ids are what ProgressBar looks up to find its background, progress and
            // secondary layers.
            setId(0, android.R.id.background)
            setId(1, android.R.id.secondaryProgress)
            setId(2, android.R.id.progress)
        }
    }

    /**
     * Creates a rounded rectangle shape drawable with uniform corner radius.
     *
     * @param color The fill color for the shape
     * @param rounded The corner radius in pixels
     * @return A ShapeDrawable configured as a rounded rectangle
     */
    fun createRoundRect(color: Int, rounded: Float): ShapeDrawable {
        return ShapeDrawable().apply {
            // All eight values are set because RoundRectShape takes an x and a y radius for each
            // of the four corners.
            val radii = FloatArray(8) { rounded }
            shape = RoundRectShape(radii, null, null)
            paint.apply {
                style = Paint.Style.FILL
                this.color = color
            }
        }
    }

    /**
     * Creates a GradientDrawable with the specified parameters.
     *
     * @param context The context used for resource access
     * @param shape The shape type (e.g., GradientDrawable.RECTANGLE, GradientDrawable.OVAL)
     * @param radius The corner radius (applies only to rectangles)
     * @param stroke The stroke width in pixels (0 for no stroke)
     * @param strokeColor The stroke color
     * @param backgroundColor The fill color
     * @return A GradientDrawable configured with the specified parameters
     */
    fun createShape(
        context: Context,
        shape: Int,
        radius: Int = 0,
        stroke: Int = 0,
        @ColorInt strokeColor: Int = Color.WHITE,
        @ColorInt backgroundColor: Int? = null
    ): GradientDrawable {
        val d = GradientDrawable()
        d.shape = shape

        // Radius is in dp and converted here, whereas stroke is taken as raw pixels.
        if (radius > 0) {
            d.cornerRadius = context.dpToPxInt(radius).toFloat()
        }

        // Set stroke if width is greater than zero
        if (stroke > 0) {
            d.setStroke(stroke, strokeColor)
        }

        // Set fill color if provided
        if (backgroundColor != null) {
            d.setColor(backgroundColor)
        }

        return d
    }

    /**
     * Creates a gradient drawable using the binding context to resolve color values.
     * This handles dynamic color references through the binding system.
     *
     * @param gradientProperty The gradient configuration
     * @param endColor Optional end color, derived from the start color if not specified
     * @return A GradientDrawable configured with the specified gradient
     */
    fun createGradientFromProperty(
        gradientProperty: GradientProperty,
        endColor: Int = Int.MIN_VALUE
    ): Drawable {
        // The colour value is resolved through the binding system first, so references are turned
        // into concrete colours before parsing.
        val originalValue = DefaultBindingElement.evaluate(
            gradientProperty.oneColor.colorValue
        )

        // A value that cannot be parsed becomes 0, which is then passed on as the start colour.
        val color = originalValue.parseColorOrZero()
        val colorOneModel = OneColor(color)
        val newGradientProperty = gradientProperty.copy(oneColor = colorOneModel)
        return createGradient(newGradientProperty, endColor)
    }
}
