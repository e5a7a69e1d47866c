/*
 * Holds serializable Brightcove player settings, with analytics absent by default.
 */
package tv.accedo.one.player.brightcove

import kotlinx.serialization.Serializable

/**
 * Properties for the Brightcove player.
 */
@Serializable
data class OneBrightcoveProperties(
    val analytics: Analytics? = null
) {
    /**
     * Only accountId is required when decoding.
     */
    @Serializable
    data class Analytics(
        val accountId: String,
        val source: String = "",
        val destination: String = "",
    )
}
