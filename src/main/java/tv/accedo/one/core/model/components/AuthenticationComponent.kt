/*
 * Models a server-driven authentication form decoded from JSON. Every field has a default, so a
 * reply that lacks display, _meta or error still decodes to empty values.
 */
package tv.accedo.one.core.model.components

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An authentication form (login, register, forgot password) and the reply to its submission:
 * display lists the form's fields, metadata ("_meta") tells the outcome.
 */
@Serializable
data class AuthenticationComponent(
    val display: List<AuthDisplayComponent> = emptyList(),
    @SerialName("_meta")
    val metadata: Metadata = Metadata(),
) {
    /**
     * type is "input" for a form, "success" once signed in (with the credentials in auth),
     * "notification" for a message; error.validation holds the messages per field key.
     */
    @Serializable
    data class Metadata(
        val type: String = "",
        val message: String = "",
        @SerialName("auth")
        val authResponse: AuthResponse? = null,
        val error: Error = Error(),
    )

    /**
     * Maps each field key to its messages; the map is empty when the reply has no validation
     * errors.
     */
    @Serializable
    data class Error(val validation: Map<String, List<String>> = emptyMap())
}
