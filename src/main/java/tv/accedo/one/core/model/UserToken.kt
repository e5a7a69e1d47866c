/*
 * Serializable pair of a token and a device id, both defaulting to empty.
 */
package tv.accedo.one.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UserToken(val token: String = "", val deviceId: String = "")
