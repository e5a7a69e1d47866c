/*
 * loadPurchases sets LOADING, reads the store's latest purchases on viewModelScope, and ends in
 * exactly one final state. An empty result or a backend error stops the chain before the profile
 * is refreshed.
 */
package tv.accedo.one.app.iap.restore

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.NetworkResult
import app.repository.BillingRepository
import app.repository.UserRepository
import javax.inject.Provider
import kotlinx.coroutines.launch
import logging.Logger
import tv.accedo.one.core.plugins.interfaces.IapPlugin

/**
 * Restores the store's latest purchases to the signed-in account: store purchases → backend
 * restore → profile refresh.
 */
class RestorePurchaseViewModel(
    context: Context,
    private val iapPlugin: Provider<IapPlugin>,
    private val billingRepository: BillingRepository,
    private val userRepository: UserRepository,
) : ViewModel() {

    enum class State { LOADING, SUCCESS, NO_PURCHASES_FOUND_ERROR, API_ERROR, PURCHASE_FETCHING_ERROR }

    private val mutableState = MutableLiveData<State>()
    val state: LiveData<State> = mutableState

    fun loadPurchases() {
        mutableState.value = State.LOADING
        viewModelScope.launch {
            val purchases = try {
                // A missing plugin and a store failure both yield null, so both end as
                // PURCHASE_FETCHING_ERROR.
                iapPlugin.get()?.getLatestPurchases()
            } catch (e: Exception) {
                Logger.error(e, "Failed to get purchases from the store.")
                null
            }
            // Branches run in order, so an empty list is never sent to the backend; the profile is
            // refetched only when the restore is not an Error, and its result does not change
            // SUCCESS.
            mutableState.value = when {
                purchases == null -> State.PURCHASE_FETCHING_ERROR
                purchases.isEmpty() -> State.NO_PURCHASES_FOUND_ERROR
                billingRepository.restorePurchases(purchases) is NetworkResult.Error -> State.API_ERROR
                else -> {
                    userRepository.getProfile()
                    State.SUCCESS
                }
            }
        }
    }
}
