/*
 * Builds a profile collector that guards a next step against subscriptions bought through another
 * store. For each profile it checks the purchase method of the first subscription against the
 * device's store. A mismatch records an error and sets the unknown-existing-subscription state.
 * Otherwise the next step runs with the given scope.
 */
package tv.accedo.one.app.iap.billing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.extensions.isAmazonDevice
import tv.accedo.one.core.model.ProfileComponent
import tv.accedo.one.core.plugins.interfaces.IapPlugin.IapException
import tv.accedo.one.core.plugins.interfaces.IapPlugin.IapException.Reason.OFFERS_LOADING_UNKNOWN_EXISTING_SUBSCRIPTION
import tv.accedo.one.core.plugins.interfaces.IapPlugin.IapException.Reason.PURCHASE_UNKNOWN_EXISTING_SUBSCRIPTION

interface ExistingSubscriptionChecker<T : Any> {
    suspend operator fun invoke(
        model: BillingViewModel,
        next: suspend CoroutineScope.() -> Unit,
        value: CoroutineScope,
    ) = FlowCollector<ProfileComponent> { profile ->

        profile.entitlements.subscriptions.firstOrNull()?.purchaseMethod?.also { purchaseMethod ->
            // Subscriptions coming from the same platform are allowed
            if ((model.app.isAmazonDevice() || purchaseMethod != "IAP_GOOGLE") &&
                (!model.app.isAmazonDevice() || purchaseMethod != "IAP_AMAZON")) {
                // The check passes only for IAP_GOOGLE on non-Amazon devices or IAP_AMAZON on
                // Amazon ones. For example, IAP_GOOGLE on an Amazon device makes both clauses true
                // and lands here.
                model.setErrorReason(
                    IapException(
                        if (model.state.value == BillingViewModel.State.PURCHASING)
                            PURCHASE_UNKNOWN_EXISTING_SUBSCRIPTION
                        else
                            OFFERS_LOADING_UNKNOWN_EXISTING_SUBSCRIPTION,
                        "User has an existing subscription while the purchased SKU is unknown. Probably, user has subscribed on other platform."
                    )
                )
                model.mutableState.value = BillingViewModel.State.UNKNOWN_EXISTING_SUBSCRIPTION
                // Returning here means next is never run for this profile.
                return@FlowCollector
            }
        }

        // This is also reached when there is no subscription or the purchase method is null.
        next(value)
    }
}
