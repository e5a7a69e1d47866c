/*
 * Decides whether provider sign-in is needed and, if so, loads the providers to show.
 * loadProviders moves state through Loading to Completed, Loaded or Failed. The list mode lives in
 * its own LiveData and changes only through selectMode, so switching lists never reloads. Both
 * network calls run on the IO dispatcher, and the results are posted back in viewModelScope.
 */
package tv.accedo.one.app.authentication.pages.login.tve.integrated

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.NetworkResult
import app.repository.AuthTveRepository
import app.userdata.UserDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.accedo.one.core.model.tve.MetaSuccess
import tv.accedo.one.core.model.tve.Mvpd

/**
 * Provider picker: an already authenticated session completes at once, otherwise the provider
 * list is loaded and shown promoted-only or in full.
 */
class TveIntegratedLoginProvidersViewModel(
    val authTveRepository: AuthTveRepository,
    private val userDataStore: UserDataStore,
) : ViewModel() {

    enum class Mode { PROMOTED, ALL }

    sealed class State {
        object Loading : State()
        data class Loaded(val providers: List<Mvpd>) : State()
        object Completed : State()
        /**
         * The error defaults to null, so Failed can be built without one.
         */
        data class Failed(val error: NetworkResult.Error<*>? = null) : State()
    }

    /**
     * Starts on the promoted list.
     */
    private val mutableMode = MutableLiveData(Mode.PROMOTED)
    val modeLiveData: LiveData<Mode> = mutableMode

    private val mutableState = MutableLiveData<State>(State.Loading)
    val state: LiveData<State> = mutableState

    private var job: Job? = null

    /** The button shows the current mode; pressing it switches to the other list. */
    fun selectMode(current: Mode) {
        // Toggles whatever mode is passed in: PROMOTED gives ALL, and ALL gives PROMOTED.
        mutableMode.value = if (current == Mode.PROMOTED) Mode.ALL else Mode.PROMOTED
    }

    fun loadProviders() {
        // A new call cancels a load still running, so an older result can't overwrite the state of
        // a newer one.
        job?.cancel()
        job = viewModelScope.launch {
            mutableState.value = State.Loading
            val check = withContext(Dispatchers.IO) { ResourceCheckCoroutine(this@TveIntegratedLoginProvidersViewModel)() }
            // Only a success whose meta is MetaSuccess counts as already signed in; an error or
            // any other meta goes on to load the providers.
            if (check is NetworkResult.Success && check.data._meta is MetaSuccess) {
                mutableState.value = State.Completed
                return@launch
            }
            mutableState.value = when (val providers = withContext(Dispatchers.IO) { ResourceProvidersCoroutine(this@TveIntegratedLoginProvidersViewModel)() }) {
                is NetworkResult.Success -> State.Loaded(providers.data)
                is NetworkResult.Error -> State.Failed(providers)
            }
        }
    }

    /**
     * Completed is also reached on return from the provider's web page, which has asked already; only
     * a prompt the sign-in left open (neither saved nor skipped) asks again.
     */
    fun shouldShowPersonalisation(): Boolean = userDataStore.getUser().let { it.isLoggedIn && it.preferencesPrompt }
}
