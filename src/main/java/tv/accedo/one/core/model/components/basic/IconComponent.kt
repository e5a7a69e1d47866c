/*
 * Describes an icon component with margins, value, subtype, size and color. Through
 * ExplicitlySizeable it also carries maps, keyed by SizeEnum, for content width, height and aspect
 * ratio. Fields that are left out fall back to defaultValues, and color defaults to
 * defaultValues.transparentColor. Because it is a data class, equality and copy cover all of these
 * fields.
 */
package tv.accedo.one.core.model.components.basic

import tv.accedo.one.core.model.components.Condition
import tv.accedo.one.core.model.components.ExplicitlySizeable
import tv.accedo.one.core.model.components.Margins
import tv.accedo.one.core.model.components.OneColor
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.Size
import tv.accedo.one.core.model.components.SizeEnum
import tv.accedo.one.core.model.components.defaultValues

data class IconComponent(
    override val id: String,
    val margins: Margins = defaultValues.margins,
    val value: String = defaultValues.emptyStringValue,
    val subType: IconSubType = defaultValues.iconSubType,
    val size: Size = defaultValues.size,
    val color: OneColor = defaultValues.transparentColor,
    override val visibility: Condition?,
    override val contentWidth: HashMap<SizeEnum, Int> = defaultValues.contentWidth,
    override val contentHeight: HashMap<SizeEnum, Int> = defaultValues.contentHeight,
    override val aspectRatios: HashMap<SizeEnum, String> = defaultValues.aspectRatios
    ) : OneComponent, ExplicitlySizeable {

    /**
     * The kind of icon. NORMAL and PG are the only two values.
     */
    enum class IconSubType {
        NORMAL, PG
    }
}
