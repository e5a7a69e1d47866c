/*
 * Describes a layout container as immutable data: it holds an ordered list of child components
 * plus the settings for how they are sized, spaced, placed and painted. Every property except
 * visibility falls back to a shared defaultValues entry, so a caller can build a group from an id
 * and a visibility condition alone.
 */
package tv.accedo.one.core.model.components.layout

import tv.accedo.one.core.model.Interactable
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.components.ChildPositionable
import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.GradientProperty
import tv.accedo.one.core.model.components.Margins
import tv.accedo.one.core.model.components.OneColor
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.Positionable
import tv.accedo.one.core.model.components.RelativePosition
import tv.accedo.one.core.model.components.RelativeSizes
import tv.accedo.one.core.model.components.defaultValues

/**
 * Visibility has no default and comes after defaulted parameters, so it must always be passed, by
 * name or by position, even when it is null; paddings reuse the same default as margins.
 */
data class GroupComponent(
    override val id : String,
    override val relativeSizes : RelativeSizes = defaultValues.relativeSizes,
    override val margins: Margins = defaultValues.margins,
    override val weight: Float = defaultValues.weight,
    override val children: List<OneComponent> = defaultValues.emptyChildrenList,
    override val action: OneAction? = defaultValues.action,
    override val paddings: Margins = defaultValues.margins,
    val growth: Growth = defaultValues.growth,
    val gravity: RelativePosition = defaultValues.relativePosition,
    val alignment: RelativePosition = defaultValues.relativePosition,
    val wrap: Boolean = defaultValues.wrap,
    val backgroundColor: OneColor = defaultValues.transparentColor,
    val gradientProperty: GradientProperty = defaultValues.gradientProperty,
    override val visibility: Condition?,
    val applyCornerRadius: Boolean = defaultValues.applyCornerRadius,

) : OneComponent, Positionable, ChildPositionable, Interactable, LayoutComponent {
    /**
     * The four values the growth property can take; its default comes from defaultValues.
     */
    enum class Growth{
        DOWN,
        UP,
        LEFT,
        RIGHT
    }
}
