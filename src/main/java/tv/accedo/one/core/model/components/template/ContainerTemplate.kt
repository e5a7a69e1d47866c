/*
 * Holds one container's template: its id, its component, the rules that pick item templates for
 * its items, and free-form named properties.
 */
package tv.accedo.one.core.model.components.template

import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.defaultValues

data class ContainerTemplate(
    override val id: String = defaultValues.emptyStringValue,
    override val component: OneComponent = defaultValues.unimplementedComponent,
    val itemTemplateRules: List<ItemTemplateRule> = emptyList(),
    val properties: Map<String, Any> = LinkedHashMap()
) : GenericTemplate
