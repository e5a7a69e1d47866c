/*
 * Wraps a container component as a dictionary element under the root key "container".
 */
package tv.accedo.one.core.model.components

import tk.DictionaryElement
import tv.accedo.one.core.model.components.complex.ContainerComponent

class ContainerBindable(src: ContainerComponent) : DictionaryElement {
    private val properties: Map<String, Any> = src.containerTemplate?.properties.orEmpty()
    override val rootKey: String = "container"

    /**
     * A template property named "feed" is overwritten by src.data.feed.
     */
    override var dictionary: Map<String, Any> =
        properties + mapOf<String, Any>("feed" to src.data.feed)
}
