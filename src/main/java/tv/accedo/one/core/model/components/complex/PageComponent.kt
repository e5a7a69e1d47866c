/*
 * Models a page as its templates plus a mutable, ordered list of container collections; templates
 * default to the shared defaultValues.
 */
package tv.accedo.one.core.model.components.complex

import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.defaultValues
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.template.PageTemplates

data class PageComponent(
    override val id: String,
    val pageTemplates: PageTemplates = defaultValues.pageTemplates,
    val containerCollections: MutableList<ContainerCollection> = mutableListOf(),
) : OneComponent {

    /**
     * Declared in the body, so equals, hashCode and copy ignore it; the private setter leaves it
     * null unless this class changes it.
     */
    override var visibility: Condition? = null
        private set

    companion object {
        const val idKey = "id"
    }
}
