package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * An ads plugin entry; extensions names the keys of the videoAdsExtensions it uses.
 */
@Serializable
data class VideoAdsConfig(
    val enabled: Boolean = false,
    val key: String = "",
    val properties: JsonElement? = null,
    val extensions: List<String> = emptyList(),
)
