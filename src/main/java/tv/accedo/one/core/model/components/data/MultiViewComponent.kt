/*
 * Describes a data class that holds one nested OneComponent, item template rules, and feed and
 * viewTitle strings. It implements OneComponent, Positionable and ChildPositionable, so besides
 * margins it exposes paddings.
 */
package tv.accedo.one.core.model.components.data

import tv.accedo.one.core.model.components.ChildPositionable
import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.Margins
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.Positionable
import tv.accedo.one.core.model.components.RelativeSizes
import tv.accedo.one.core.model.components.defaultValues
import tv.accedo.one.core.model.components.template.ItemTemplateRule

/**
 * Paddings default to the same defaultValues.margins value as margins. Component defaults to
 * defaultValues.unimplementedComponent. As with GridComponent, id and visibility must always be
 * passed. The generated equals and copy cover the nested component too.
 */
data class MultiViewComponent (
    override val id: String,
    override val relativeSizes: RelativeSizes = defaultValues.relativeSizes,
    override val margins: Margins = defaultValues.margins,
    override val weight: Float = defaultValues.weight,
    override val paddings: Margins = defaultValues.margins,
    val itemTemplates: List<ItemTemplateRule> = emptyList(),
    val component: OneComponent = defaultValues.unimplementedComponent,
    val feed: String = defaultValues.emptyStringValue,
    val viewTitle : String = defaultValues.emptyStringValue,
    override val visibility: Condition?,
) : OneComponent, Positionable, ChildPositionable
