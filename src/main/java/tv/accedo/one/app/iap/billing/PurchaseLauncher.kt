/*
 * Starts a store purchase for the given SKU through the IAP plugin. The product id of the user's
 * first stored subscription is passed along. When such an id exists, the operation is logged as an
 * update, otherwise as a purchase.
 */
package tv.accedo.one.app.iap.billing

import android.app.Activity
import logging.Logger
import tv.accedo.one.core.model.Subscription.Companion.getProductId
import tv.accedo.one.core.plugins.interfaces.IapPlugin

class PurchaseLauncher(private val model: BillingViewModel,
                       private val plugin: IapPlugin,
                       private val activity: Activity,
                       private val skuDetails: IapPlugin.SkuDetails
) {
    suspend operator fun invoke() {
        val existingPurchaseToken = model.userDataStore.subscriptions.firstOrNull()?.getProductId(model.app)

        Logger.debug("Performing IAP ${if (existingPurchaseToken == null) "purchase" else "update"} operation")
        plugin.launchPurchase(activity, model, skuDetails, existingPurchaseToken)
    }
}
