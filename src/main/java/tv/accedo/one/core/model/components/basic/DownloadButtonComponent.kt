/*
 * Describes a download button as a ButtonComponent with one extra field, a Style that picks
 * between showing an icon alone or an icon with text. Every other parameter is passed to the
 * ButtonComponent constructor unchanged and in the same order, with the same defaultValues
 * defaults. Only visibility must be supplied.
 */
package tv.accedo.one.core.model.components.basic

import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.Margins
import tv.accedo.one.core.model.components.RelativePosition
import tv.accedo.one.core.model.components.RelativeSizes
import tv.accedo.one.core.model.components.TextClass
import tv.accedo.one.core.model.components.defaultValues

/**
 * Apart from style, these are plain constructor parameters, not properties. Their values live only
 * in the inherited ButtonComponent properties.
 */
class DownloadButtonComponent(
    id: String,
    relativeSizes: RelativeSizes = defaultValues.relativeSizes,
    margins: Margins = defaultValues.margins,
    weight: Float = defaultValues.weight,
    paddings: Margins = defaultValues.paddings,
    value: String = defaultValues.emptyStringValue,
    textClass: TextClass = defaultValues.textClass,
    alignment: RelativePosition = defaultValues.relativePosition,
    design: ButtonComponent.Design = defaultValues.design,
    val style: Style = defaultValues.style,

    icon: ButtonComponent.ButtonIcon = defaultValues.buttonIcon,
    action: OneAction? = defaultValues.action,
    visibility: Condition?
    ) : tv.accedo.one.core.model.components.basic.ButtonComponent(id, relativeSizes, margins, weight,
                                                                  paddings, value, textClass,
                                                                  alignment, design, icon, action,
                                                                  visibility) {

    /**
     * Picks whether the button shows only its icon or its icon together with text.
     */
    enum class Style {
        ICON, ICON_AND_TEXT
    }
}
