/*
 * Declares a nullable click action, so an interactable component may carry none.
 */
package tv.accedo.one.core.model

/**
 * A component that runs an action when it is clicked.
 */
interface Interactable {
    val action: OneAction?
}
