/*
 * Defines the contract between the app and a store's billing. Callers list and acknowledge
 * purchases, fetch product details by SKU, then start a purchase with launchPurchase, whose result
 * arrives later on a PurchaseListener rather than as a return value. Store data travels in the
 * plain data classes OnePurchase and SkuDetails, and a product is paired with its subscription
 * group as an Offer. Failures in the offer, purchase and user-repository flows are reported as
 * IapException with a Reason, and implementations are built through Factory from the Application.
 */
package tv.accedo.one.core.plugins.interfaces

import android.app.Activity
import android.app.Application
import tv.accedo.one.core.model.PackageDefinition

/**
 * The app's seam to an app store's billing: store products (SKUs) and the user's purchases.
 */
interface IapPlugin {

    /** All purchases the store knows for the signed-in store account. */
    suspend fun getPurchases(): List<OnePurchase>

    /** The latest purchase of each product. */
    suspend fun getLatestPurchases(): List<OnePurchase>

    suspend fun acknowledgePurchase(purchase: OnePurchase)

    suspend fun getSkuDetails(skus: List<String>): List<SkuDetails>

    /**
     * Opens the store's purchase flow for [skuDetails]; the store answers [listener] with the
     * purchase. [existingPurchaseToken] names the subscription being replaced, null for a new one.
     */
    fun launchPurchase(activity: Activity, listener: PurchaseListener, skuDetails: SkuDetails, existingPurchaseToken: String?)

    interface PurchaseListener {
        // Gets the SkuDetails the flow was launched with alongside the purchase, so the caller can
        // match the result to the product it offered.
        fun onPurchaseSuccess(purchase: OnePurchase, skuDetails: SkuDetails)
    }

    enum class OneSkuType { SUBSCRIPTION, IN_APP_PURCHASE }

    /** A store purchase; [receipt] is the store's JSON receipt, [provider] "google" or "amazon". */
    data class OnePurchase(
        val orderId: String,
        val isAcknowledged: Boolean,
        val receipt: String,
        val skuType: OneSkuType,
        val userId: String,
        val provider: String,
        val skus: List<String>,
        val isAutoRenewing: Boolean,
        val purchaseTimeMillis: Long,
    )

    /** A store product; [price] is the formatted price, [period] an ISO-8601 period such as "P1M". */
    data class SkuDetails(
        val id: String,
        val sku: String,
        val title: String,
        val name: String,
        val description: String,
        val price: String,
        val cost: String,
        val productType: OneSkuType,
        val period: String,
    )

    /** A store product offered within its subscription group. */
    data class Offer(val group: PackageDefinition.SubscriptionGroup, val skuDetails: SkuDetails)

    /**
     * [reason] names the step that failed, and [purchaseId] stays null unless the failure concerns
     * a particular purchase.
     */
    class IapException(
        val reason: Reason,
        message: String,
        val purchaseId: String? = null,
    ) : Exception(message) {
        /**
         * The prefix of each constant names the flow that raises it: offer loading, purchasing or
         * the user repository. Because description is the constant's name, renaming a constant
         * changes the code users see.
         */
        enum class Reason {
            OFFERS_LOADING_PROFILE_ENTITLEMENTS_UNAVAILABLE,
            OFFERS_LOADING_UNKNOWN_EXISTING_SUBSCRIPTION,
            OFFERS_LOADING_IAP_PLUGIN_UNAVAILABLE,
            PURCHASE_PROFILE_ENTITLEMENTS_UNAVAILABLE,
            PURCHASE_UNKNOWN_EXISTING_SUBSCRIPTION,
            PURCHASE_VALIDATION_FAILED,
            USER_REPOSITORY_IAP_PLUGIN_UNAVAILABLE;

            /** The reason's code, shown under error messages. */
            val description: String get() = name
        }
    }

    /** Loaded by PluginLoader from the string resource `iap_<key>`. */
    interface Factory {
        fun create(application: Application): IapPlugin
    }
}
