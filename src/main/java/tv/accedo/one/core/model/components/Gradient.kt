/*
 * Declares what an overlay gradient needs: a direction and an end colour.
 */
package tv.accedo.one.core.model.components

/**
 * A gradient towards a direction, ending in a colour.
 */
interface Gradient {
    val direction: GradientDirection
    val oneColor: OneColor
}
