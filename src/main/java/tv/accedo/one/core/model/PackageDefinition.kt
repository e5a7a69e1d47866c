/*
 * Describes a subscription catalogue as a tree decoded with kotlinx.serialization: groups hold
 * tiers, tiers hold plans, and plans carry store product identifiers. Every property has a
 * default, so payloads missing fields still decode, with empty lists and strings and purchasable
 * true.
 */
package tv.accedo.one.core.model

import kotlinx.serialization.Serializable

/**
 * Package configuration: subscription groups with their tiers and plans.
 */
@Serializable
data class PackageDefinition(
    val subscriptionGroups: List<SubscriptionGroup> = emptyList(),
) {
    /**
     * Each level stores its own purchasable flag; nothing here combines it with tier or plan
     * flags.
     */
    @Serializable
    data class SubscriptionGroup(
        val purchasable: Boolean = true,
        val tiers: List<TierItem> = emptyList(),
        val name: String = "",
        val id: String = "",
    ) {
        @Serializable
        data class TierItem(
            val purchasable: Boolean = true,
            val plans: List<PlanItem> = emptyList(),
            val name: String = "",
            val id: String = "",
        ) {
            @Serializable
            data class PlanItem(
                val grantedEntitlementTags: List<String> = emptyList(),
                val purchasable: Boolean = true,
                val name: String = "",
                val google: Google = Google(),
                val amazon: Amazon = Amazon(),
                val id: String = "",
            ) {
                /**
                 * Holds one product identifier, empty when absent.
                 */
                @Serializable
                data class Google(
                    val productIdentifier: String = "",
                )

                /**
                 * Keeps term and subscription SKUs as separate strings, each empty when absent.
                 */
                @Serializable
                data class Amazon(
                    val termSku: String = "",
                    val subscriptionSku: String = "",
                )
            }
        }
    }
}
