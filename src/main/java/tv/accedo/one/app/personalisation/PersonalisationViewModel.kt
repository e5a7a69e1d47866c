package tv.accedo.one.app.personalisation

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.NetworkResult
import app.api.getOrThrow
import app.repository.UserRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.accedo.one.core.model.personalisation.MultiSelectComponent
import tv.accedo.one.core.model.personalisation.MultiSelectItem

/**
 * The user's preference component (a multi-select) and the keys chosen in it, loaded from and
 * saved to the user's profile.
 */
class PersonalisationViewModel(
  private val context: Context,
  private val userRepository: UserRepository,
) : ViewModel() {

  enum class State { LOADING, LOADED, SAVED, ERROR }

  private val mutableState = MutableLiveData<State>()
  val state: LiveData<State> = mutableState

  var component: MultiSelectComponent? = null
    private set

  /** Keys of the chosen values. */
  var selectedItems: Set<String> = emptySet()
    private set

  /** The chosen values, in the component's order. */
  val items: List<MultiSelectItem>?
    get() = component?.values?.filter { it.key in selectedItems }

  fun load(): Job = viewModelScope.launch {
    mutableState.value = State.LOADING
    mutableState.value = try {
      component = fetchComponent()
      selectedItems = (fetchMap()[preferenceKey()] as? List<*>)?.map { it.toString() }?.toSet() ?: emptySet()
      State.LOADED
    } catch (e: Exception) {
      State.ERROR
    }
  }

  fun save(selected: Set<String>): Job = viewModelScope.launch {
    mutableState.value = State.LOADING
    val result = saveItems(selected.toList())
    if (result is NetworkResult.Success) selectedItems = selected
    mutableState.value = if (result is NetworkResult.Success) State.SAVED else State.ERROR
  }

  /** Skipping the dialog or closing it with Back answers the sign-in's prompt too, as the boot's is answered however it is closed. */
  fun dismissPrompt(): Job = viewModelScope.launch { userRepository.dismissPreferencesPrompt() }

  private fun preferenceKey(): String = component?.key.orEmpty()

  private suspend fun fetchComponent(): MultiSelectComponent {
    // getOrThrow turns a failed network result into an exception, which the caller must handle.
    return userRepository.getUserPreferencesComponent().getOrThrow()
  }

  private suspend fun fetchMap(): Map<String, Any?> {
    return userRepository.getUserPreferences().getOrThrow()
  }

  private suspend fun saveItems(list: List<String>): NetworkResult<Boolean> {
    // The whole selection is stored under the single key from preferenceKey(); an empty list is
    // still sent as a value.
    val data = hashMapOf(preferenceKey() to list)
    return userRepository.saveUserPreferences(data)
  }
}
