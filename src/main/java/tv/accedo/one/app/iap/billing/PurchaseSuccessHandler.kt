/*
 * Handles a completed store purchase. It saves the order as pending, then validates and
 * acknowledges the purchase and tracks it in analytics before setting the success state. Each
 * failure bumps the model's shared retry counter and calls onPurchaseSuccess again. After five
 * failures it resets the counter, sets the failed state and starts a background validation
 * service.
 */
package tv.accedo.one.app.iap.billing

import logging.Logger
import tv.accedo.one.app.iap.IAPValidationService
import tv.accedo.one.core.plugins.interfaces.IapPlugin
import tv.accedo.one.core.plugins.interfaces.IapPlugin.IapException
import tv.accedo.one.core.plugins.interfaces.IapPlugin.IapException.Reason.PURCHASE_VALIDATION_FAILED

class PurchaseSuccessHandler(
    private val purchase: IapPlugin.OnePurchase,
    private val model: BillingViewModel,
    private val skuDetails: IapPlugin.SkuDetails
    ) {

    suspend operator fun invoke() {
        Logger.info("processPurchases: Saving orderId: ${purchase.orderId} as pending for user")
        // The order is saved before validation, so it is already recorded as pending if validation
        // throws.
        model.billingDataStore.savePendingOrder(model.userId, purchase.orderId)
        try {
            model.billingRepository.validateAndAcknowledge(purchase)
            model.track(model.analytics, purchase, skuDetails)

            model.mutableState.value = BillingViewModel.State.PURCHASING_SUCCESS
        } catch (e: Exception) {
            Logger.error(e)
            model.retryCounter++

            if (model.retryCounter < 5L) {
                // The counter is incremented before this check. The first failure makes it 1, so
                // the log shows 2/5, and the fifth failure reaches 5 and takes the else branch.
                Logger.debug("validatePurchase: Validation has failed. Trying again: ${model.retryCounter + 1}/5")
                model.onPurchaseSuccess(purchase, skuDetails)
            } else {
                // The counter is reset so that a later purchase gets its own five attempts.
                model.retryCounter = 0
                model.setErrorReason(IapException(PURCHASE_VALIDATION_FAILED,
                                               "Purchase validation failed, number of retries exhausted. Starting incremental retry service.",
                                               purchase.orderId))
                model.mutableState.value = BillingViewModel.State.PURCHASING_FAILED
                IAPValidationService.start(model.getApplication(), 10_000L)
            }
        }
    }

}
