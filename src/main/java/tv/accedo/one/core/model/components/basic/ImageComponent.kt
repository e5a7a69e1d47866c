/*
 * Describes an image node of a server-driven page by joining three contracts. OneComponent gives
 * it an id and visibility, Positionable tells the parent how to place it, and ExplicitlySizeable
 * gives fixed widths, heights and aspect ratios per size class. Every other property takes its
 * default from defaultValues, so callers must pass only id and visibility.
 */
package tv.accedo.one.core.model.components.basic

import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.ExplicitlySizeable
import tv.accedo.one.core.model.components.ImageGradient
import tv.accedo.one.core.model.components.Margins
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.Positionable
import tv.accedo.one.core.model.components.RelativeSizes
import tv.accedo.one.core.model.components.SizeEnum
import tv.accedo.one.core.model.components.defaultValues

/**
 * An image whose value is a URL template, scaled by its content mode, with optional gradients on
 * top. visibility has no default and must always be passed, even as null.
 */
data class ImageComponent(
    override val id: String,
    override val relativeSizes: RelativeSizes = defaultValues.relativeSizes,
    override val margins: Margins = defaultValues.margins,
    override val weight: Float = defaultValues.weight,
    override val aspectRatios: HashMap<SizeEnum, String> = defaultValues.aspectRatios,
    override val contentWidth: HashMap<SizeEnum, Int> = defaultValues.contentWidth,
    override val contentHeight: HashMap<SizeEnum, Int> = defaultValues.contentHeight,
    val value: String = defaultValues.emptyStringValue,
    val contentMode: ContentMode = defaultValues.contentMode,
    val gradients: List<ImageGradient> = defaultValues.imageGradients,
    override val visibility: Condition?,
    val applyCornerRadius: Boolean = defaultValues.applyCornerRadius,
) : OneComponent, Positionable, ExplicitlySizeable {

    /**
     * How the image fills its bounds.
     */
    enum class ContentMode {
        /**
         * The default comes from defaultValues.contentMode, so leaving the field out picks
         * whichever mode that default holds.
         */
        SCALE_ASPECT_FILL, SCALE_ASPECT_FIT, SCALE_TO_FILL
    }
}
