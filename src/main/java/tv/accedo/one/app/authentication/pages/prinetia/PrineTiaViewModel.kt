/*
 * Drives a second-screen login: it fetches an entry code from the auth repository, publishes it as
 * LiveData view state, then polls the authentication status until the flow completes, is canceled,
 * expires or fails. The flow and polling functions call into each other, so an expired or canceled
 * code stops polling and restarts the flow. Each restart uses up one of a limited number of
 * automatic retries, and when none are left the state becomes Expired. The current config, the
 * single polling job and the retry counter are shared mutable fields, and the work is launched in
 * viewModelScope. A completed flow syncs user content before the state reports LoggedIn.
 */
package tv.accedo.one.app.authentication.pages.prinetia

import app.api.NetworkResult
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.AuthRepository
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaViewModel.ViewState.EntryCodeArrived
import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaViewModel.ViewState.Error
import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaViewModel.ViewState.Expired
import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaViewModel.ViewState.Loading
import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaViewModel.ViewState.LoggedIn
import tv.accedo.one.core.model.prinetia.CodeEntry
import tv.accedo.one.core.model.prinetia.SecondScreenConfig
import tv.accedo.one.core.model.prinetia.SecondScreenStatusResponse.SecondScreenAuthStatus
import app.userdata.UserDataStore
import logging.Logger
import javax.inject.Provider

/**
 * networkTimeProvider is read on every expiry check and compared with expiresAtTimestamp, so both
 * must use the same time base.
 */
class PrineTiaViewModel(
    private val authRepository: AuthRepository,
    private val userDataStore: UserDataStore,
    private val networkTimeProvider: Provider<Long>,
) :
    ViewModel() {
    companion object {
        /**
         * Lower bound for the polling delay: a configured interval of 1 s still waits 3 s, while
         * 10 s stays 10 s.
         */
        const val MIN_POLLING_INTERVAL_IN_SECONDS = 3

        // The number of times that the app requests a new entry code automatically.
        const val RETRY_COUNT = 5
    }

    sealed class ViewState {
        object Loading : ViewState()
        /**
         * The error defaults to null, so Error can be built without a cause.
         */
        data class Error(val error: NetworkResult.Error<*>? = null) : ViewState()
        object Expired : ViewState()
        data class EntryCodeArrived(val data: SecondScreenConfig) : ViewState()
        object LoggedIn : ViewState()
    }

    private var config: SecondScreenConfig? = null
    private var pollingJob: Job? = null

    /**
     * Starts as Loading so observers have a state before the first fetch completes.
     */
    private val mutableState = MutableLiveData<ViewState>(Loading)
    val state: LiveData<ViewState> = mutableState

    /**
     * Decremented on every flow start, including the one from init, so 5 allows five code fetches
     * in total (5→4→3→2→1→0) before the next start sets Expired.
     */
    private var retriesLeft = RETRY_COUNT

    /**
     * The flow starts as soon as the ViewModel is constructed, with no call needed from the
     * screen.
     */
    init {
        startSecondScreenFlow()
    }

    /**
     * Check if the user has logged in or not.
     */
    fun isLoggedIn() = userDataStore.getUser().isLoggedIn

    /**
     * Check if the second screen entry code is still valid.
     */
    private fun isEntryValid(entry: CodeEntry): Boolean {
        val now = networkTimeProvider.get()
        // The comparison is strict, so a code whose expiry equals the current time already counts
        // as expired.
        return entry.expiresAtTimestamp > now
    }

    /**
     * Resets the retry counter and starts the second screen flow again.
     */
    fun resetAndStartFlow() {
        // Restoring the counter is what lets a user-triggered restart get past the Expired guard.
        retriesLeft = RETRY_COUNT
        startSecondScreenFlow()
    }

    /**
     * Start from get entry code -> start polling -> if expire -> start from begin again
     */
    private fun startSecondScreenFlow() = viewModelScope.launch {
        if (retriesLeft <= 0) {
            Logger.debug("No more auto-retry attempt. Set status to expired code.")
            mutableState.value = Expired
            return@launch
        }
        // The decrement happens before the fetch, so a failed fetch also consumes a retry.
        retriesLeft--

        mutableState.value = Loading
        val secondScreenConfigResponse = withContext(Dispatchers.IO) {
            authRepository.prineTia()
        }
        when (secondScreenConfigResponse) {
            is NetworkResult.Success -> {
                // The config is stored before polling starts, because startSecondScreenPolling
                // reads this field and does nothing if it is null.
                config = secondScreenConfigResponse.data
                mutableState.value = EntryCodeArrived(secondScreenConfigResponse.data)

                startSecondScreenPolling()
            }
            is NetworkResult.Error -> {
                // A failed fetch is not retried automatically; only the polling paths call
                // startSecondScreenFlow again.
                mutableState.value = Error(secondScreenConfigResponse)
            }
        }
    }

    /**
     * Start the polling process.
     * Checking the status of the second screen authentication through every pollingIntervalSeconds.
     * Complete the process if the second screen process has finished and initiate synchronization for user contents
     */
    fun startSecondScreenPolling() {
        // Local copies are captured, so the loop keeps checking this entry even if the config
        // field is replaced later.
        val config = config ?: return
        val entry = config.codeEntry
        val validation = config.validation
        Logger.debug("Start second screen polling, configured to every ${validation.pollingIntervalSeconds}s, code = ${entry.code}, expire at = ${entry.expiresAt}.")
        // Cancelling any earlier job keeps at most one polling loop running.
        pollingJob?.cancel()

        pollingJob = viewModelScope.launch {
            while (isActive) {
                // If the entry code is expired, get a new entry code and keep doing the second screen flow.
                if (!isEntryValid(entry)) {
                    Logger.debug("Expired code: ${entry.code}. Get a new code.")
                    // This cancels the job running this loop and clears the field.
                    // startSecondScreenFlow then launches a separate coroutine, and break leaves
                    // the loop before the next suspension point.
                    stopPolling()
                    startSecondScreenFlow()
                    break
                } else {
                    Logger.debug("Code ${entry.code} is still valid. Checking flow status.")
                    // The status request is switched to the IO dispatcher, so the state updates
                    // that follow run back on the scope's dispatcher.
                    val result = withContext(Dispatchers.IO) {
                        authRepository.getSecondScreenStatusResponse(validation, entry.code)
                    }
                    when (result) {
                        is NetworkResult.Success -> {
                            when (result.data.status) {
                                // second screen flow completed -> synchronize user contents
                                SecondScreenAuthStatus.FLOW_COMPLETED -> {
                                    Logger.debug("Second screen flow completed. Synchronize user contents: profile, watchlist, purchases, etc...")
                                    mutableState.value = Loading
                                    val syncResponse = authRepository.syncUserContent()
                                    when (syncResponse) {
                                        is NetworkResult.Success -> {
                                            Logger.debug("Second screen login successfully finished.")
                                            stopPolling()
                                            mutableState.value = LoggedIn
                                        }

                                        is NetworkResult.Error -> {
                                            Logger.error("Failure when synchronize user contents during second screen login.")
                                            stopPolling()
                                            mutableState.value = Error(syncResponse)
                                        }
                                    }
                                    // Polling ends after either sync outcome, with LoggedIn or
                                    // Error as the final state.
                                    break
                                }

                                // waiting for second screen authentication -> continue checking for the second screen flow result.
                                SecondScreenAuthStatus.PENDING_SECOND_SCREEN_ACTION -> {
                                    // No state change here: control falls through to the delay and
                                    // the next iteration checks the code again.
                                    Logger.debug("Pending second screen authentication. Wait and let's check it again.")
                                }

                                // second screen authentication was canceled -> generate new code and retry the second screen process.
                                SecondScreenAuthStatus.CANCELED -> {
                                    Logger.debug("Canceled second screen authentication.")
                                    stopPolling()
                                    startSecondScreenFlow()
                                    break
                                }

                                // entry code has expired -> generate new code and retry the second screen process.
                                SecondScreenAuthStatus.EXPIRED -> {
                                    Logger.error("Entry code expired.")
                                    stopPolling()
                                    startSecondScreenFlow()
                                    break
                                }

                                else -> {
                                    // unknown kind of status
                                }
                            }
                        }

                        is NetworkResult.Error -> {
                            // A failed status request ends polling with an Error state and does
                            // not request a new code.
                            Logger.error("Unexpected error when getting second screen result.")
                            stopPolling()
                            mutableState.value = Error(result)
                            break
                        }
                    }
                }

                // The status is checked once before the first wait. An interval of 5 gives 5000 ms
                // and an interval of 2 is raised to 3000 ms; unknown statuses also wait here.
                delay(max(validation.pollingIntervalSeconds, MIN_POLLING_INTERVAL_IN_SECONDS) * 1000L)
            }
        }
    }

    /**
     * Nulling the reference after cancel makes a later call a no-op, and the next
     * startSecondScreenPolling begins with no job to cancel.
     */
    fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }
}
