/*
 * Named corner radius steps, each carrying an integer value from 0 to 25.
 */
package tv.accedo.one.core.model.components

enum class CornerRadius(val value: Int) {
    NONE(0), SMALL(5), MEDIUM(15), LARGE(25)
}
