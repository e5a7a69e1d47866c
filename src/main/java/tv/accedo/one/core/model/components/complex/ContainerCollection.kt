/*
 * Groups a mutable, ordered list of containers under an id and a component id, with an optional
 * visibility condition.
 */
package tv.accedo.one.core.model.components.complex

import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.OneComponent

data class ContainerCollection(
    override val id: String,
    val componentId: String,
    val containers: MutableList<ContainerComponent> = mutableListOf(),
    override val visibility: Condition?,
) : OneComponent
