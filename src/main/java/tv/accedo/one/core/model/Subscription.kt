/*
 * Models a serializable subscription offer with optional per-store product details, and picks the
 * product id for the store that matches the running device.
 */
package tv.accedo.one.core.model

import android.content.Context
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.extensions.isAmazonDevice

@Serializable
data class Subscription(
    val id: String = "",
    val label: String = "",
    val purchaseMethod: String = PurchaseMethod.UNKNOWN,
    val purchaseMethodTranslationKey: String? = null,
    @SerialName("googleProductDetails") val googleDetails: StoreDetails? = null,
    @SerialName("amazonProductDetails") val amazonDetails: StoreDetails? = null,
) {
    @Serializable
    data class StoreDetails(
        val productId: String? = null,
    )

    /**
     * These are plain string constants, so purchaseMethod can hold values outside this set.
     */
    object PurchaseMethod {
        const val UNKNOWN = "UNKNOWN"
        const val IAP_GOOGLE = "IAP_GOOGLE"
        const val IAP_AMAZON = "IAP_AMAZON"
    }

    companion object {
        /**
         * Reads the Amazon details on an Amazon device and the Google details otherwise; returns
         * null when that store's details or productId are missing.
         */
        fun Subscription.getProductId(context: Context) = (
            if (context.isAmazonDevice()) {
                amazonDetails
            } else {
                googleDetails
            }
            )?.productId
    }
}
