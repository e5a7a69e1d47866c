/*
 * Named gutter steps from NONE to LARGE, with no numeric values attached.
 */
package tv.accedo.one.core.model.components

enum class Gutter {
    NONE, SMALL, MEDIUM, LARGE
}
