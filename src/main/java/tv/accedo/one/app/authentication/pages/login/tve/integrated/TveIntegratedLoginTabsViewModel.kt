/*
 * Checks whether the pending redirect's authorization code has completed a TVE login, first with a
 * single request and then by repeated polling. Both entry points use the inherited job and state,
 * and each cancels the running job before launching a new one. A success whose meta is MetaSuccess
 * sets Authenticated, a network error sets Error, and any other response leads to another poll.
 */
package tv.accedo.one.app.authentication.pages.login.tve.integrated

import androidx.lifecycle.viewModelScope
import app.api.NetworkResult
import app.repository.AuthTveRepository
import app.repository.ConfigRepository
import app.userdata.UserDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginViewModel.LoginState
import tv.accedo.one.core.model.tve.MetaSuccess
import kotlin.math.max

class TveIntegratedLoginTabsViewModel(
    authTveRepository: AuthTveRepository,
    configRepository: ConfigRepository,
    userDataStore: UserDataStore,
) : TveIntegratedLoginViewModel(authTveRepository, userDataStore) {
    /**
     * The first enabled account whose key is "tve", or null when there is none, in which case
     * startPolling reports an error without sending a request.
     */
    private val account =
        configRepository.getS3ConfigOrDefault().features.accounts.find { it.enabled && it.key == TVE_KEY }

    // The pending redirect's code is what the server checks; without it no login is found.
    private fun redirectCode() = (state.value as? LoginState.RedirectReady)?.redirect?.authorizationCode

    /**
     * Makes one request, and hands any result that is neither MetaSuccess nor an error over to
     * startPolling.
     */
    fun checkAuthentication() {
        val code = redirectCode()
        job?.cancel()
        job = viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                authTveRepository.getTveAuthResponse(providerId, code)
            }
            if (response is NetworkResult.Success && response.data._meta is MetaSuccess) {
                _state.value = LoginState.Authenticated
            } else if (response is NetworkResult.Error) {
                _state.value = LoginState.Error(response)
            } else {
                startPolling()
            }
        }
    }

    // Polls the auth status until it succeeds, fails, or the timeout elapses.
    fun startPolling() {
        // The current job is cancelled before the new one is added, so an earlier check
        // or poll cannot write state after this one starts.
        val code = redirectCode()
        job?.cancel()
        job = viewModelScope.launch {
            if (account == null || !account.enabled) {
                _state.value = LoginState.Error()
                return@launch
            }
            // When the timeout expires, withTimeout throws a cancellation exception that ends the
            // launched job quietly, so the state is left as it was.
            withTimeout(TIMEOUT_TIME) {
                while (isActive) {
                    val response = withContext(Dispatchers.IO) {
                        authTveRepository.getTveAuthResponse(providerId, code)
                    }
                    if (response is NetworkResult.Success && response.data._meta is MetaSuccess) {
                        _state.value = LoginState.Authenticated
                        return@withTimeout
                    } else if (response is NetworkResult.Error) {
                        _state.value = LoginState.Error(response)
                        return@withTimeout
                    }
                    // The wait is never shorter than POLLING_TIME: pollingSeconds 5 gives max(5,
                    // 15) × 1000 = 15000 ms, while 30 gives 30000 ms.
                    delay(max(account.properties.pollingSeconds, POLLING_TIME) * 1_000L)
                }
            }
        }
    }

    companion object {
        private const val TVE_KEY = "tve"
        /**
         * 600000 ms, so polling stops after ten minutes.
         */
        private const val TIMEOUT_TIME = 600_000L
        private const val POLLING_TIME = 15
    }
}
