/*
 * Serializable record of a SKU and its entitlement strings; both default to empty, so missing
 * fields still decode.
 */
package tv.accedo.one.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Product(
    val sku: String = "",
    val entitlements: List<String> = emptyList(),
)
