/*
 * Serializable API settings; pageSize falls back to 20 when absent.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class ApiConfiguration(
    val pageSize: Int = 20,
)
