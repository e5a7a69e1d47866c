package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

/**
 * Class for holding global configuration for a force update feature.
 *
 * The expected JSON structure is as follows:
 * ```
 * {
 *  "enabled": true,
 *  "key": "",
 *  "properties": {
 *    "minimumRequiredAppVersion": "1.0.0",
 *    "minimumRequiredOSVersion": 1
 *   }
 * }
 *```
 */
@Serializable
data class ForceUpdate(
    val enabled: Boolean = false,
    val key: String = "",
    val properties: Properties = Properties(),
) {
    /**
     * Each field has a default, so a partial or missing properties object still decodes.
     */
    @Serializable
    data class Properties(
        val minimumRequiredAppVersion: String = "1.0.0",
        val minimumRequiredOSVersion: Int = 1,
    )
}
