/*
 * Serializable entitlements; every field has a default, so missing JSON keys decode as empty or
 * false.
 */
package tv.accedo.one.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Entitlements(
    val subscriptions: List<Subscription> = emptyList(),
    val canDownloadVideos: Boolean = false,
    val grantedEntitlementTags: List<String> = emptyList()
)
