/*
 * Declares the inner spacing that container components apply around their children.
 */
package tv.accedo.one.core.model.components

/**
 * A component that spaces its children with paddings per size class.
 */
interface ChildPositionable {
    val paddings: Margins
}
