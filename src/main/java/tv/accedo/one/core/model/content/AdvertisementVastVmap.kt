package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable

/**
 * A VAST or VMAP advertisement: type is one of the VAST types or VMAP, url the ad tag.
 */
@Serializable
data class AdvertisementVastVmap(
    override val label: String = "",
    val type: String = "",
    val url: String = "",
) : Advertisement()
