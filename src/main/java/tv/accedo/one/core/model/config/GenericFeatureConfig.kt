package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A feature entry with no fields beyond the common shape: whether it is on, the plugin key that
 * picks its implementation, and the plugin's raw properties.
 */
@Serializable
data class GenericFeatureConfig(
    val enabled: Boolean = false,
    val key: String = "",
    val properties: JsonElement? = null,
)
