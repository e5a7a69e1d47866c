/*
 * Gradient over an image, with its colour held as a string and a float size.
 */
package tv.accedo.one.core.model.components

data class ImageGradient(
    val direction: GradientDirection,
    val color: String,
    val size: Float
)
