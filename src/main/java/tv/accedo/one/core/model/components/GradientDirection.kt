/*
 * The four directions a gradient can run in, used by both gradient types.
 */
package tv.accedo.one.core.model.components

enum class GradientDirection {
    UP, DOWN, LEFT, RIGHT
}
