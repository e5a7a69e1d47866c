package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

/**
 * Bootstrap configuration details, holding the path hash.
 */
@Serializable
data class Bootstrap(
    val pathHash: String,
)
