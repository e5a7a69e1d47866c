/*
 * A placeholder component that carries only an id. Its visibility is fixed to null.
 */
package tv.accedo.one.core.model.components

internal data class UnimplementedComponent(override val id: String): OneComponent {
    override val visibility: Condition? = null
}
