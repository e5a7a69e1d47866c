/*
 * Models a user's profile payload for kotlinx.serialization, with defaults on every field so
 * missing keys still decode; entitlements come from the payload when present, otherwise from the
 * subscription list, and subscriber status is read from those entitlements.
 */
package tv.accedo.one.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProfileComponent(
    val userId: String = "",
    val profile: Profile = Profile(),
    @SerialName("_meta") val metadata: Metadata = Metadata(),
    val authentication: Authentication = Authentication(),
    @SerialName("entitlements")
    private val _entitlements: Entitlements? = null,
    @SerialName("subscriptions")
    private val _subscriptions: List<Subscription> = emptyList(),
) {
    // Falls back to entitlements built from the subscription list when none were sent
    val entitlements: Entitlements by lazy { _entitlements ?: Entitlements(_subscriptions, false) }

    /**
     * Set once at construction, which forces the lazy entitlements immediately; true when those
     * entitlements hold at least one subscription.
     */
    val isSubscriber: Boolean = !entitlements.subscriptions.isEmpty()

    @Serializable
    data class Metadata(
        val errors: Errors? = null,
    ) {
        @Serializable
        data class Errors(
            val entitlements: EntitlementsError? = null,
        ) {
            /**
             * Missing fields decode as status 0 and an empty message.
             */
            @Serializable
            data class EntitlementsError(
                val status: Int = 0,
                val message: String = "",
            )
        }
    }

    @Serializable
    data class Authentication(
        val type: String = "",
        val expiration: String = "",
    )
}
