/*
 * Describes a serializable button style whose shape defaults to PILL when absent.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

/**
 * Button definition
 */
@Serializable
data class Button(
    val shape: ButtonShape = ButtonShape.PILL,
) {
    /**
     * Shapes for buttons
     */
    enum class ButtonShape {
        /**
         * Default used by Button and Buttons.
         */
        PILL,
        ROUNDED,
        SQUARED
    }
}
