/*
 * Drives a login screen by turning dispatched actions into UI results. Each action stored in the
 * actions LiveData is passed through switchMap to a coroutine block on the IO dispatcher. That
 * block first emits Idle. It then either loads the login page or logs in and refreshes the user
 * token, emitting Success or Failure. The init block dispatches the initial action, so the page
 * load starts when the model is created. buildLoginEvent reads the same latest action to build a
 * "login" element.
 */
package tv.accedo.one.app.authentication.pages.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.api.NetworkResult
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.JsonPrimitive
import app.repository.AuthRepository
import app.repository.AuthUiRepository
import app.result.Result
import tk.DictionaryElement
import tk.ElementFactory
import app.userdata.UserDataStore

class LoginViewModel(
    private val authRepository: AuthRepository,
    private val authUiRepository: AuthUiRepository,
    private val userDataStore: UserDataStore
) : ViewModel() {
    /**
     * Holds the latest action and is the only state shared by uiState and buildLoginEvent.
     */
    private val actions = MutableLiveData<LoginAction>()

    init {
        dispatch(LoginAction.InitialAction)
    }

    fun buildLoginEvent(): DictionaryElement {
        val attributeMap = mutableMapOf<String, String>()
        // Only a RequestLogin carries field values, so after InitialAction the event gets an empty
        // attribute map.
        if (actions.value is LoginAction.RequestLogin) {
            // Password fields are left out of the event
            (actions.value as LoginAction.RequestLogin).loginValues.forEach {
                // The match ignores case, so keys such as "newPassword" or "PASSWORD" are dropped
                // as well.
                if (!it.key.contains("password", true)) {
                    attributeMap[it.key] = it.value.content
                }
            }
        }
        return ElementFactory.create("login", attributeMap)
    }

    fun isRememberedUser(): Boolean {
        val user = userDataStore.getUser()
        return user.isLoggedIn
    }

    fun dispatch(action: LoginAction) {
        // Assigning value must happen on the main thread, and the new action starts work only
        // while uiState has an active observer.
        actions.value = action
    }

    /**
     * Built once, so an observer that reads uiState again (a screen built anew after a rotation)
     * gets the last result instead of repeating the current action's network call.
     */
    val uiState: LiveData<Result> = actions.switchMap { action ->
            liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
                // Idle is emitted first so observers clear the previous result while the call
                // runs.
                emit(Result.Idle)
                when (action) {
                    is LoginAction.InitialAction -> {
                        emit(
                            when (val res = authUiRepository.getLoginPage()) {
                                is NetworkResult.Success -> Result.Success(res.data)
                                is NetworkResult.Error -> Result.Failure(res)
                            }
                        )
                    }
                    is LoginAction.RequestLogin -> when (val result =
                        authRepository.login(action.loginValues)) {

                        is NetworkResult.Success -> {
                            // A login counts as successful only if the token refresh also
                            // succeeds. A refresh error is reported as Failure carrying the
                            // refresh result, not the login result.
                            when (val tokenResult = authRepository.refreshUserToken()) {
                                is NetworkResult.Success -> emit(Result.Success(result.data))
                                is NetworkResult.Error -> emit(Result.Failure(tokenResult))
                            }
                        }
                        is NetworkResult.Error -> {
                            emit(Result.Failure(result))
                        }
                    }
                }
            }
        }

    sealed class LoginAction {
        object InitialAction : LoginAction()
        data class RequestLogin(
            val loginValues: Map<String, JsonPrimitive>
        ) : LoginAction()
    }
}
