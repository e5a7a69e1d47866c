/*
 * Serializable style settings for background and focus, held as plain strings defaulting to OPAQUE
 * and BOX.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class Style(
    val background: String = OPAQUE,
    val focus: String = BOX
) {
    /**
     * Nothing here limits either field to these constants.
     */
    companion object {
        const val OPAQUE = "OPAQUE"
        const val GRADIENT = "GRADIENT"
        const val BOX = "BOX"
        const val LINE = "LINE"
    }
}
