/*
 * Helpers for picking a size-keyed value and checking how a component is sized.
 */
package tv.accedo.one.core.model.components

import tv.accedo.one.core.model.components.basic.ImageComponent
import kotlin.math.abs

fun <T> HashMap<SizeEnum, T>.closestValue(to: SizeEnum): T? {
    var valueInt = Int.MAX_VALUE
    if (isEmpty()) return null
    var value = values.first()
    // Entries go in ordinal order and the test is "<=", so ties go to the larger size: with keys
    // sm and lg and a target of md, both differ by 1 and lg wins. Null values are skipped; if
    // every value is null, the first stored value comes back.
    for ((key, value2) in entries.sortedBy { it.key.ordinal }) {
        val dif = abs(key.ordinal - to.ordinal)
        if (dif <= valueInt && value2 != null) {
            valueInt = dif
            value = value2
        }
    }
    return value
}

fun ExplicitlySizeable.hasAspectRatio() = aspectRatios.isNotEmpty()

fun ImageComponent.isAspectRatioRequired() =
    aspectRatios.isNotEmpty() && (relativeSizes.height == RelativeSize.FIT_CONTENT || relativeSizes.width == RelativeSize.FIT_CONTENT)

fun ExplicitlySizeable.isExplicitlySized() = contentWidth.isNotEmpty() || contentHeight.isNotEmpty()
