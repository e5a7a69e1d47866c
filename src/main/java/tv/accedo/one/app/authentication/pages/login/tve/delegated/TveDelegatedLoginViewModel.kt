/*
 * Runs a second-screen tve login by polling the auth repository until it reports success, an early
 * error stops it, or ten minutes pass. startSecondScreenPolling cancels any earlier job, checks
 * for an enabled tve account, then loops on getTveAuthResponse on the IO dispatcher. Each call
 * sends back the authorization code from the latest second-screen response. Each outcome is posted
 * to uiState as a LoginState, and stopSecondScreenPolling cancels the loop.
 */
package tv.accedo.one.app.authentication.pages.login.tve.delegated

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.NetworkResult
import app.repository.AuthTveRepository
import app.repository.ConfigRepository
import app.userdata.UserDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import tv.accedo.one.core.model.config.Account
import tv.accedo.one.core.model.tve.MetaSecondScreen
import tv.accedo.one.core.model.tve.MetaSuccess
import tv.accedo.one.core.model.tve.TveAuthResponse
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

class TveDelegatedLoginViewModel(
    configRepository: ConfigRepository,
    private val authTveRepository: AuthTveRepository,
    private val userDataStore: UserDataStore,
) : ViewModel() {

    /**
     * Only the first account that is enabled and keyed "tve" is used; when none matches this is
     * null, and polling posts an Error at once.
     */
    private val tveAccount: Account? = configRepository.getS3ConfigOrDefault().features.accounts.firstOrNull {
        it.enabled && it.key == "tve"
    }
    private val stateData = MutableLiveData<LoginState>(LoginState.LoadingState)
    val uiState: LiveData<LoginState> = stateData

    private var pollingJob: Job? = null

    fun isSessionActive(): Boolean = userDataStore.getUser().isLoggedIn

    fun startSecondScreenPolling() {
        // Cancelling first keeps a single poll loop alive when this method is called again.
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch {
            if (tveAccount?.enabled != true) {
                stateData.value = LoginState.Error()
                return@launch
            }

            stateData.value = LoginState.LoadingState

            var authCode: String? = null
            var shouldPoll = true
            try {
                withTimeout(10.minutes) {
                    // The loop ends once shouldPoll turns false or the job is cancelled by
                    // stopSecondScreenPolling or by viewModelScope being cleared.
                    while (isActive && shouldPoll) {
                        val response = withContext(Dispatchers.IO) {
                            // The first request sends a null code; later requests send the code
                            // from the most recent second-screen response.
                            authTveRepository.getTveAuthResponse(authorizationCode = authCode)
                        }
                        when (response) {
                            is NetworkResult.Success -> {
                                when (val meta = response.data._meta) {
                                    is MetaSecondScreen -> {
                                        authCode = meta.secondScreen.authorizationCode
                                        stateData.value = LoginState.PrineTia(meta.secondScreen)
                                    }
                                    is MetaSuccess -> {
                                        shouldPoll = false
                                        stateData.value = LoginState.SuccessState
                                    }
                                    // A redirect is not part of the delegated flow; polling goes on.
                                    else -> {}
                                }
                            }
                            is NetworkResult.Error -> {
                                // Errors only end polling before a code has been handed out
                                if (authCode == null) {
                                    shouldPoll = false
                                    stateData.value = LoginState.Error(response)
                                }
                            }
                        }

                        if (shouldPoll) {
                            // Waits at least 15 seconds between requests: a configured 5 gives 15,
                            // while 30 stays 30. tveAccount is known non-null here from the check
                            // above.
                            delay(tveAccount.properties.pollingSeconds.coerceAtLeast(15).seconds)
                        }
                    }
                }
            } catch (ex: TimeoutCancellationException) {
                // Reached when ten minutes pass without a success, so the Error carries no
                // response.
                stateData.value = LoginState.Error()
            }
        }
    }

    fun stopSecondScreenPolling() {
        // Dropping the reference lets a later start begin without an old job to cancel.
        pollingJob?.cancel()
        pollingJob = null
    }

    sealed class LoginState {
        object LoadingState : LoginState()

        data class PrineTia(val secondScreen: MetaSecondScreen.SecondScreen) :
            LoginState()

        object SuccessState : LoginState()

        /**
         * error is null for a missing account or a timeout, and set only for a network error that
         * comes before any code was handed out.
         */
        data class Error(val error: NetworkResult.Error<*>? = null) : LoginState()
    }

    companion object
}
