/*
 * Drives a TVE login screen by fetching a provider's auth response off the main thread and
 * publishing the result as a LoginState through LiveData. A redirect in the response becomes
 * RedirectReady and a success becomes Authenticated. Any other metadata or a failed call becomes
 * Error. A new fetch cancels the one before it.
 */
package tv.accedo.one.app.authentication.pages.login.tve.integrated

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.api.NetworkResult
import app.repository.AuthTveRepository
import tv.accedo.one.core.model.tve.MetaRedirect
import tv.accedo.one.core.model.tve.MetaSuccess
import app.userdata.UserDataStore

open class TveIntegratedLoginViewModel(
    val authTveRepository: AuthTveRepository,
    private val userDataStore: UserDataStore,
) : ViewModel() {

    /**
     * Screen states for the view to observe through state, which starts at Loading.
     */
    sealed class LoginState() {
        object Loading : LoginState()
        data class Error(val error: NetworkResult.Error<*>? = null) : LoginState()
        data class RedirectReady(val redirect: MetaRedirect.Redirect) : LoginState()
        object Authenticated : LoginState()
    }

    val _state: MutableLiveData<LoginState> =
         MutableLiveData<LoginState>(LoginState.Loading)

    val state: LiveData<LoginState> = _state

    /**
     * Read from the user store on each access, not cached.
     */
    val isLoggedIn get() = userDataStore.user.isLoggedIn

    var providerId: String? = null
        private set
    var job: Job? = null


    fun fetchRedirect(providerId: String) {
        // Keep an already prepared redirect for the same provider
        if (this.providerId == providerId && state.value is LoginState.RedirectReady) {
            return
        }

        this.providerId = providerId

        // Cancelling the earlier job keeps a slower response for a previous provider from
        // overwriting this provider's state.
        job?.cancel()
        job = viewModelScope.launch {
            _state.value = LoginState.Loading
            // Only the repository call runs on IO. The state writes stay on viewModelScope's main
            // dispatcher, so setting value directly is allowed.
            val res = withContext(Dispatchers.IO) {
                authTveRepository.getTveAuthResponse(providerId)
            }
            val newState = when (res) {
                is NetworkResult.Success -> {
                    when(val meta = res.data._meta) {
                        is MetaRedirect -> LoginState.RedirectReady(meta.redirect)
                        is MetaSuccess -> LoginState.Authenticated
                        else -> LoginState.Error()
                    }
                }
                else -> {
                    // If a non-success result is not a NetworkResult.Error, the cast yields null
                    // and Error carries no payload.
                    LoginState.Error(res as? NetworkResult.Error<*>)
                }
            }
            _state.value = newState
        }
    }
}
