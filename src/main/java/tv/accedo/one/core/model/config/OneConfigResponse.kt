package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

/**
 * The config response, typed and as the raw map that keeps every key.
 */
@Serializable(with = OneResponseSerializer::class)
data class OneConfigResponse(val config: OneConfig, val raw: Map<String, Any?>) {
    /**
     * The raw "featureConfig" object, for bindings.
     */
    @Suppress("UNCHECKED_CAST")
    val featureConfig: Map<String, Any>
        get() = raw["featureConfig"] as? Map<String, Any> ?: emptyMap()
}
