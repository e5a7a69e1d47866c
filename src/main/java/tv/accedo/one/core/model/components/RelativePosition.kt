/*
 * Alignment choices for start, center or end positions.
 */
package tv.accedo.one.core.model.components

enum class RelativePosition {
    START,
    CENTER,
    END,
}
