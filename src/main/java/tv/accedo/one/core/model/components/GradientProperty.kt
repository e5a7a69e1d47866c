/*
 * Plain data implementation of Gradient that pairs a direction with a OneColor.
 */
package tv.accedo.one.core.model.components

data class GradientProperty(
    override val direction: GradientDirection,
    override val oneColor: OneColor
) : Gradient
