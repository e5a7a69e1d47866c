/*
 * Describes one container: its feed data plus optional templates for normal display and for an
 * empty feed, both null by default.
 */
package tv.accedo.one.core.model.components.complex

import java.io.Serializable

import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate

data class ContainerComponent(
    override val id: String,
    val containerTemplate: ContainerTemplate? = null,
    val emptyFeedTemplate: ContainerTemplate? = null,
    override val visibility: Condition? = null,
    val data: Data,
) : OneComponent {
    /**
     * Serializable, so the feed data can pass through Java serialization.
     */
    data class Data(val feed: String = "") : Serializable
}
