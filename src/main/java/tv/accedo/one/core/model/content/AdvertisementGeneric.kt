/*
 * Serializable advertisement variant decoded under the "GENERIC" serial name, holding optional
 * player and account extras plus a bundle identifier.
 */
package tv.accedo.one.core.model.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("GENERIC")
data class AdvertisementGeneric(
    override val label: String = "",
    val extras: Extras = Extras(),
    val generic: Generic = Generic(),
) : Advertisement() {
    /**
     * Every field defaults to null, so JSON missing any key still decodes.
     */
    @Serializable
    data class Extras(
        val accountId: String? = null,
        val adConfigId: String? = null,
        val livePlaybackToken: String? = null,
        val videoId: String? = null,
        val playerId: String? = null,
        val playerPolicyKey: String? = null,
    )

    @Serializable
    data class Generic(
        val bundleIdentifier: String = "",
    )

    companion object {
        const val BUNDLE_BRIGHTCOVE = "tv.accedo.brightcove.ssai"
    }
}
