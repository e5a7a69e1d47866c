/*
 * Carries a device's operating system and manufacturer; absent fields decode to their defaults.
 */
package tv.accedo.one.core.model.prinetia

import kotlinx.serialization.Serializable

@Serializable
data class PrimaryDeviceInfo(
    val operatingSystem: String = "",
    val manufacturer: String = ""
)
