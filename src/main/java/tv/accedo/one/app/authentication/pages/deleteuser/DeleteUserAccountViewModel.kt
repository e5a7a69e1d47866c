/*
 * deleteAccount() sets LOADING at once, then calls the repository in viewModelScope and maps the
 * result to exactly one final state.
 */
package tv.accedo.one.app.authentication.pages.deleteuser

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.NetworkResult
import app.repository.AuthRepository
import app.repository.UserRepository
import kotlinx.coroutines.launch
import tv.accedo.one.core.network.NetworkErrorCodes

/**
 * Deletes the signed-in account; a 412 reply (active subscription) is reported as
 * PRECONDITIONS_FAILED, and a deleted account's session is cleared locally.
 */
class DeleteUserAccountViewModel(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val userRepository: UserRepository,
    private val authRepository: AuthRepository,
) : ViewModel() {

    enum class State { IDLE, LOADING, PRECONDITIONS_FAILED, ERROR, FINISHED }

    private val mutableState = MutableLiveData(State.IDLE)
    val state: LiveData<State> = mutableState

    fun deleteAccount() {
        // setValue, so deleteAccount() must be called on the main thread.
        mutableState.value = State.LOADING
        // If the view model is cleared first, viewModelScope's cancellation can stop the coroutine
        // before any state is set.
        viewModelScope.launch {
            val result = userRepository.deleteUser()
            // The assignment runs on the main thread, as viewModelScope dispatches there, so
            // setValue is allowed here.
            mutableState.value = when {
                result is NetworkResult.Success -> {
                    // The server has ended the account's sessions, so only the local one is left.
                    authRepository.logout(false)
                    State.FINISHED
                }
                (result as NetworkResult.Error).code == NetworkErrorCodes.PRECONDITION_FAILED -> State.PRECONDITIONS_FAILED
                else -> State.ERROR
            }
        }
    }
}
