/*
 * Holds account settings decoded with kotlinx.serialization; every field has a default, so absent
 * keys give a disabled account with an empty key and default properties.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class Account(
    val enabled: Boolean = false,
    val key: String = "",
    val properties: Properties = Properties()
) {
    @Serializable
    data class Properties(
        val registrationEnabled: Boolean = true,
        val forgotPasswordEnabled: Boolean = false,
        val pollingSeconds: Int = 20,
        val actionableMvpds: List<MvpdAction> = emptyList()
    )

    /**
     * Pairs an id with a URL; each defaults to an empty string when absent from the input.
     */
    @Serializable
    data class MvpdAction(
        val id: String = "",
        val url: String = ""
    )

    companion object {
        const val KEY_TVE = "tve"
    }
}
