/*
 * Describes a grid as a data class of layout settings and item template rules. It implements
 * OneComponent and Positionable, so code that positions components can read its id, sizes, margins
 * and weight like any other positioned component.
 */
package tv.accedo.one.core.model.components.data

import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.Gutter
import tv.accedo.one.core.model.components.Margins
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.Positionable
import tv.accedo.one.core.model.components.RelativeSizes
import tv.accedo.one.core.model.components.SizeEnum
import tv.accedo.one.core.model.components.defaultValues
import tv.accedo.one.core.model.components.template.ItemTemplateRule

/**
 * Only id and visibility have no default, so every caller must pass both, and visibility may be
 * null. All other values fall back to defaultValues, and weightSum and maxItems map each SizeEnum
 * key to its own value.
 */
data class GridComponent(
    override val id: String,
    override val relativeSizes: RelativeSizes = defaultValues.relativeSizes,
    override val margins: Margins = defaultValues.margins,
    override val weight: Float = defaultValues.weight,
    val itemTemplates: List<ItemTemplateRule> = emptyList(),
    val weightSum: HashMap<SizeEnum, Float> = defaultValues.weightSum,
    val gutter: Gutter = defaultValues.gutter,
    val maxItems: HashMap<SizeEnum, Int> = defaultValues.maxItems,
    val loadMore: Boolean = defaultValues.loadMore,
    override val visibility: Condition?,
) : OneComponent, Positionable
