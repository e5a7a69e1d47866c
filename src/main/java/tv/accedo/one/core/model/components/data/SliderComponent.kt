package tv.accedo.one.core.model.components.data

import tv.accedo.one.core.model.components.AutoSlide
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
 * A horizontal row of feed items. weightSum and maxItems are keyed by SizeEnum; autoSlide is null
 * when the slider does not slide by itself. visibility has no default and must always be passed.
 */
data class SliderComponent(
    override val id: String,
    override val relativeSizes: RelativeSizes = defaultValues.relativeSizes,
    override val margins: Margins = defaultValues.margins,
    override val weight: Float = defaultValues.weight,
    val itemTemplates: List<ItemTemplateRule> = defaultValues.itemTemplateRules,
    val contentInset: Margins = defaultValues.paddings,
    val weightSum: HashMap<SizeEnum, Float> = defaultValues.weightSum,
    val gutter: Gutter = defaultValues.gutter,
    val centerMode: Boolean = defaultValues.centerMode,
    val autoSlide: AutoSlide? = null,
    val repeated: Boolean = defaultValues.repeated,
    val paginationIndicator: Boolean = defaultValues.paginationIndicator,
    val maxItems: HashMap<SizeEnum, Int> = defaultValues.maxItems,
    val autoplay: Boolean = defaultValues.autoplay,
    override val visibility: Condition?,
) : OneComponent, Positionable
