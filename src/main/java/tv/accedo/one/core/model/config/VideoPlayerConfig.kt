/*
 * Describes video player settings decoded with kotlinx.serialization; any omitted JSON field takes
 * its default, so a missing config leaves the player disabled.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class VideoPlayerConfig(
    val enabled: Boolean = false,
    val key: String = "",
    val adsExtensions: List<String> = emptyList(),
    val properties: JsonElement? = null
)
