/*
 * Declaration order matters, since closestValue compares sizes by ordinal distance.
 */
package tv.accedo.one.core.model.components

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
enum class SizeEnum {
    xs,
    sm,
    md,
    lg,
    xl,
    xxl,
}
