/*
 * Drives the registration screen. Each dispatched Action is stored in currentAction, and uiState
 * switches to a new coroutine for it. That coroutine emits Idle, then the result of loading the
 * page or of submitting the form. The init block dispatches Load, so the page request starts as
 * soon as the view model is created. buildRegistrationRequest reads the last RequestRegister
 * values to describe the registration as a "registration" element.
 */
package tv.accedo.one.app.authentication.pages.register

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.api.NetworkResult
import tk.DictionaryElement
import tk.ElementFactory
import app.repository.AuthRepository
import app.repository.AuthUiRepository
import app.result.Result
import app.userdata.UserDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.JsonPrimitive
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RegistrationViewModel(
        private val authRepository: AuthRepository,
        private val authUiRepository: AuthUiRepository,
        private val userDataStore: UserDataStore
) : ViewModel() {
    private val currentAction = MutableLiveData<Action>()

    init {
        dispatch(Action.Load)
    }

    fun buildRegistrationRequest(): DictionaryElement {
        // The date uses a day, an abbreviated month and a four-digit year, formatted in the
        // device's default locale.
        val map: MutableMap<String, String> = mutableMapOf(
                "date" to SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Calendar.getInstance().time)
        )
        (currentAction.value as? Action.RequestRegister)?.run {
            registerValues.forEach { entry ->
                if (!entry.key.contains("password", true))
                    map[entry.key] = entry.value.content
            }
        }

        return ElementFactory.create("registration", map)
    }

    fun isSignedIn(): Boolean {
        return userDataStore.getUser().isLoggedIn
    }

    /**
     * MutableLiveData.value must be set on the main thread.
     */
    fun dispatch(action: Action) {
        currentAction.value = action
    }

    /**
     * Built once, so an observer that reads uiState again (a screen built anew after a rotation)
     * gets the last result instead of repeating the current action's network call.
     */
    val uiState: LiveData<Result> = run {
            // switchMap drops the previous action's source when a new action arrives. A stale
            // result therefore never reaches observers after a new dispatch.
            currentAction.switchMap { action ->
                liveData<Result>(viewModelScope.coroutineContext + Dispatchers.IO) {
                    // Idle goes out first, so observers clear the previous result before the call
                    // runs.
                    emit(Result.Idle)

                    val networkResult = when (action) {
                        Action.Load -> {
                            // Load turns the page response into Success or Failure. Any
                            // non-success reply is treated as a NetworkResult.Error.
                            val res = authUiRepository.getRegisterPage()
                            if (res !is NetworkResult.Success) Result.Failure(res as NetworkResult.Error)
                            else Result.Success(res.data)
                        }
                        is Action.RequestRegister -> {
                            // Registration replies that are not "success" still count as Success
                            // here. Only a "success" reply adds the sync call. A failed sync turns
                            // the whole request into Failure, even though the user registered.
                            val res = authRepository.register(action.registerValues)
                            if (res !is NetworkResult.Success) Result.Failure(res as NetworkResult.Error)
                            // only a "success" reply stored a user whose content can be synced
                            else if (res.data.metadata.type != "success") Result.Success(res.data)
                            else {
                                // the registration response is the result; the sync only decides success
                                val syncRes = authRepository.syncUserContent(true)
                                if (syncRes is NetworkResult.Success)
                                    Result.Success(res.data)
                                else Result.Failure(syncRes as NetworkResult.Error)
                            }
                        }
                    }
                    // Exactly one result is emitted after Idle for each action.
                    emit(networkResult)
                }
            }
        }

    /**
     * Load needs no input. RequestRegister carries the form values, keyed by field name, used by
     * both the register call and buildRegistrationRequest.
     */
    sealed class Action {
        object Load : Action()
        data class RequestRegister(val registerValues: Map<String, JsonPrimitive>) : Action()
    }
}
