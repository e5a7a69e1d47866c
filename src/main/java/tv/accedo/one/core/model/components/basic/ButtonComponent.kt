/*
 * Describes a button: its layout (sizes, margins, weight and inner paddings), label text and text
 * class, alignment, design variant, icon and an optional action. Any argument left out falls back
 * to the matching defaultValues entry, except visibility, which has no default and must always be
 * passed. The class is open so that a subclass can add fields while reusing every property here.
 * It presents itself as OneComponent, Interactable and Positionable.
 */
package tv.accedo.one.core.model.components.basic

import tv.accedo.one.core.model.Interactable
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.Margins
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.Positionable
import tv.accedo.one.core.model.components.RelativePosition
import tv.accedo.one.core.model.components.RelativeSizes
import tv.accedo.one.core.model.components.TextClass
import tv.accedo.one.core.model.components.defaultValues

open class ButtonComponent (
    override val id: String,
    override val relativeSizes: RelativeSizes = defaultValues.relativeSizes,
    override val margins: Margins = defaultValues.margins,
    override val weight: Float = defaultValues.weight,
    /** the space between the button's innermost content (e.g: text, icon) and the button's borders */
    val paddings: Margins = defaultValues.paddings,
    val value: String = defaultValues.emptyStringValue,
    val textClass: TextClass = defaultValues.textClass,
    val alignment: RelativePosition = defaultValues.relativePosition,
    val design: Design = defaultValues.design,
    val icon: ButtonIcon = defaultValues.buttonIcon,

    override val action: OneAction? = defaultValues.action,
    override val visibility: Condition?) : OneComponent, Interactable, Positionable {

    /**
     * The icon drawn on the button: its value, and its position as a RelativePosition.
     */
    data class ButtonIcon (
        val value: String,
        val position: RelativePosition)

    /**
     * The visual variant of the button. When none is given, the value comes from
     * defaultValues.design.
     */
    enum class Design {
        PRIMARY, SECONDARY, PROMO
    }
}
