/*
 * Declares the layout inputs that a parent container needs to size and place a child.
 */
package tv.accedo.one.core.model.components

/**
 * A component that its parent sizes and places: relative sizes, margins per size class and a weight.
 */
interface Positionable {
    val relativeSizes: RelativeSizes
    val margins: Margins
    val weight: Float
}
