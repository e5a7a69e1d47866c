/*
 * Describes a stacking container as immutable data: child components, sizing and spacing, an
 * optional action, and three maps keyed by SizeEnum that give an aspect ratio string and a content
 * width and height for each size. Unlike a group, it carries no gravity, growth, wrap, paddings or
 * gradient, only a background color and the corner radius flag.
 */
package tv.accedo.one.core.model.components.layout

import java.util.HashMap

import tv.accedo.one.core.model.Interactable
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.ExplicitlySizeable
import tv.accedo.one.core.model.components.Margins
import tv.accedo.one.core.model.components.OneColor
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.Positionable
import tv.accedo.one.core.model.components.RelativeSizes
import tv.accedo.one.core.model.components.SizeEnum
import tv.accedo.one.core.model.components.defaultValues

/**
 * Every property except visibility has a defaultValues entry, so visibility must be supplied even
 * when it is null.
 */
data class StackComponent(
    override val id : String,
    override val relativeSizes : RelativeSizes = defaultValues.relativeSizes,
    override val margins: Margins = defaultValues.margins,
    override val weight: Float = defaultValues.weight,
    override val children: List<OneComponent> = defaultValues.emptyChildrenList,
    override val action: OneAction? = defaultValues.action,
    override val aspectRatios: HashMap<SizeEnum, String> = defaultValues.aspectRatios,
    override val contentWidth: HashMap<SizeEnum, Int> = defaultValues.contentWidth,
    override val contentHeight: HashMap<SizeEnum, Int> = defaultValues.contentHeight,
    override val visibility: Condition?,
    val backgroundColor: OneColor = defaultValues.transparentColor,
    val applyCornerRadius: Boolean = defaultValues.applyCornerRadius,

) : OneComponent, Positionable, Interactable, ExplicitlySizeable, LayoutComponent
