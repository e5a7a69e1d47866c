/*
 * Turns each dispatched Action into a stream of Result values. Idle loads the page description and
 * RequestResetPassword sends the reset link. Each action starts a fresh coroutine builder on the
 * IO dispatcher, which first emits Result.Idle and then the mapped network outcome.
 */
package tv.accedo.one.app.authentication.pages.forgotpassword

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.api.NetworkResult
import app.repository.AuthRepository
import app.repository.AuthUiRepository
import app.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.JsonPrimitive

class ForgotPasswordViewModel(
    private val authRepository: AuthRepository,
    private val authUiRepository: AuthUiRepository
) : ViewModel() {
    sealed class Action {
        object Idle : Action()

        data class RequestResetPassword(
            val resetPasswordValues: Map<String, JsonPrimitive>
        ) : Action()
    }

    private val _action = MutableLiveData<Action>()
    init {
        // Queues the initial page load; _action keeps its latest value, so the first observer of
        // uiState triggers it.
        dispatch(Action.Idle)
    }

    /**
     * postValue can be called from any thread but delivers later on the main thread, and several
     * posts before that collapse into the last one.
     */
    fun dispatch(action: Action) = _action.postValue(action)

    fun uiState() = uiStateLiveData

    /**
     * switchMap swaps in a new source for each action, so an earlier action's results stop
     * reaching the observer.
     */
    private val uiStateLiveData = _action.switchMap {
        liveData(context = viewModelScope.coroutineContext + Dispatchers.IO) {
            emit(Result.Idle)
            emit(
                when (val result = when (it) {
                    is Action.Idle -> {
                        authUiRepository.getForgotPasswordPage()
                    }
                    is Action.RequestResetPassword -> {
                        authRepository.sendResetLink(
                            it.resetPasswordValues
                        )
                    }
                }) {
                    is NetworkResult.Success -> {
                        Result.Success(result.data)
                    }
                    is NetworkResult.Error -> Result.Failure(result)
                }
            )
        }
    }
}
