/*
 * Whether a dimension wraps its content or fills its parent.
 */
package tv.accedo.one.core.model.components

enum class RelativeSize {
    FIT_CONTENT,
    FILL_PARENT
}
