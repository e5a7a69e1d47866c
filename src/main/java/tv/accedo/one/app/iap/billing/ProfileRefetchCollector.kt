/*
 * Builds a flow body that fetches the user profile again. It throws the exception built from any
 * entitlements error in the profile metadata, and otherwise emits the profile.
 */
package tv.accedo.one.app.iap.billing

import app.api.getOrThrow
import kotlinx.coroutines.flow.FlowCollector
import logging.Logger
import tv.accedo.one.core.model.ProfileComponent

interface ProfileRefetchCollector {
    operator fun invoke(model: BillingViewModel): suspend FlowCollector<ProfileComponent>.() -> Unit = {
        Logger.debug("Re-fetching profile to validate existing entitlements.")
        val profile = model.userRepository.getProfile()

        profile.getOrThrow().metadata.errors?.entitlements?.let { model.toException(it) }?.let { exception -> throw exception }
        emit(profile.getOrThrow())
    }
}
