/*
 * Finishes an integrated TVE login once the web view reaches a success URL. It needs a
 * redirect-ready state and a provider id. It then trades the redirect's authorization code for an
 * auth response on the IO dispatcher. The shared login state moves through Loading to
 * Authenticated or Error.
 */
package tv.accedo.one.app.authentication.pages.login.tve.integrated

import androidx.lifecycle.viewModelScope
import app.repository.AuthTveRepository
import app.userdata.UserDataStore
import app.api.NetworkResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.accedo.one.core.model.tve.MetaSuccess

class TveIntegratedLoginWebViewViewModel(
        authTveRepository: AuthTveRepository,
        userDataStore: UserDataStore
) : TveIntegratedLoginViewModel(authTveRepository, userDataStore) {

    fun urlLoaded(url: String) {
        // URLs that arrive in any other state, or before a provider is chosen, are ignored.
        val existingState = state.value as? LoginState.RedirectReady ?: return
        val providerId = this.providerId ?: return

        if (!url.contains("one_status=success"))
            return

        // Cancelling the earlier job means only the latest exchange writes the state.
        job?.cancel()
        job = viewModelScope.launch {
            _state.value = LoginState.Loading

            @Suppress("BlockingMethodInNonBlockingContext")
            val resource = withContext(Dispatchers.IO) {
                authTveRepository.getTveAuthResponse(
                        providerId,
                        existingState.redirect.authorizationCode
                )
            }

            // Error carries the network error. If the call succeeded but its meta is not
            // MetaSuccess, the error is null.
            _state.value = if (resource !is NetworkResult.Success || resource.data._meta !is MetaSuccess) {
                LoginState.Error(resource as? NetworkResult.Error)
            } else {
                LoginState.Authenticated
            }
        }
    }

}
