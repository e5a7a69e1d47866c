/*
 * Builds the error handler for a profile flow that fails. It records an entitlements-unavailable
 * error on the model and posts the failed offers-loading state.
 */
package tv.accedo.one.app.iap.billing

import kotlinx.coroutines.flow.FlowCollector
import tv.accedo.one.core.model.ProfileComponent
import tv.accedo.one.core.plugins.interfaces.IapPlugin.IapException
import tv.accedo.one.core.plugins.interfaces.IapPlugin.IapException.Reason.OFFERS_LOADING_PROFILE_ENTITLEMENTS_UNAVAILABLE
import tv.accedo.one.core.plugins.interfaces.IapPlugin.IapException.Reason.PURCHASE_PROFILE_ENTITLEMENTS_UNAVAILABLE

interface EntitlementsFailureHandler {
    /**
     * The reason depends only on whether the model was purchasing when the error arrived, and the
     * thrown value itself is ignored. The attempt count in the message is fixed text and is not
     * counted here.
     */
    suspend operator fun invoke(model: BillingViewModel): suspend FlowCollector<ProfileComponent>.(Throwable) -> Unit = {
        model.setErrorReason(
            IapException(
                if (model.state.value == BillingViewModel.State.PURCHASING)
                    PURCHASE_PROFILE_ENTITLEMENTS_UNAVAILABLE
                else
                    OFFERS_LOADING_PROFILE_ENTITLEMENTS_UNAVAILABLE,
                "Failed to get user profile entitlements after 5 attempt(s)."
            )
        )
        model.mutableState.postValue(BillingViewModel.State.OFFERS_LOADING_FAILED)
    }
}
