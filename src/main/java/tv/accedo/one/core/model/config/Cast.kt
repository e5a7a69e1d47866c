/*
 * Holds cast settings read with kotlinx.serialization; every field has a default, so absent keys
 * give a disabled cast with empty strings.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class Cast(
    val enabled: Boolean = false,
    val key: String = "",
    val properties: Properties = Properties(),
) {
    @Serializable
    data class Properties(
        val channel: String = "",
        val orgHash: String = "",
        val apiHash: String = "",
        val introductionOverlayEnabled: Boolean = false,
    )
}
