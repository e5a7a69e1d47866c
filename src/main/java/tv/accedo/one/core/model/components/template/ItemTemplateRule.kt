/*
 * Pairs an ItemTemplate with a Float weight for each SizeEnum, an optional condition and free-form
 * properties; as a OneComponent, it also carries an id and a nullable visibility.
 */
package tv.accedo.one.core.model.components.template

import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.SizeEnum
import tv.accedo.one.core.model.components.defaultValues

data class ItemTemplateRule(
    override val id : String,
    val templateWeights: HashMap<SizeEnum, Float>,
    val condition: Condition?,
    val properties: Map<String, Any> = LinkedHashMap(),
    val itemTemplate: ItemTemplate = defaultValues.itemTemplate,
    override val visibility: Condition?
) : OneComponent
