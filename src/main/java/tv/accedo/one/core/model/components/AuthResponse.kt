/*
 * Kotlinx-serialization model of an authentication response holding tokens, expiration, principal
 * and preferences; every field has a default, so JSON missing any key still decodes.
 */
package tv.accedo.one.core.model.components

import kotlinx.serialization.Serializable
import tv.accedo.one.core.model.tve.Mvpd

@Serializable
data class AuthResponse(
    val token: String = "",
    val refreshToken: String = "",
    val expiration: String = "",
    val principal: Principal = Principal(),
    val preferences: Preferences = Preferences()
) {
    /**
     * Mvpd is nullable and defaults to null, so a principal can decode without one.
     */
    @Serializable
    data class Principal(val userId: String = "", val mvpd: Mvpd? = null)

    @Serializable
    data class Preferences(val prompt: Boolean = false)
}
