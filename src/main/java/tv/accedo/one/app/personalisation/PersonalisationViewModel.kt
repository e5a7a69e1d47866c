package tv.accedo.one.app.personalisation

import app.api.NetworkResult
import api.getOrThrow
import tv.accedo.one.core.model.personalisation.MultiSelectComponent

class PersonalisationViewModel {

  private suspend fun fetchComponent(): MultiSelectComponent {
    // getOrThrow turns a failed network result into an exception, which the caller must handle.
    return userRepository.getUserPreferencesComponent().getOrThrow()
  }

  private suspend fun fetchMap(): Map<String, Any> {
    return userRepository.getUserPreferences().getOrThrow()
  }

  private suspend fun saveItems(list: List<String>): NetworkResult<Boolean> {
    // The whole selection is stored under the single key from preferenceKey(); an empty list is
    // still sent as a value.
    val data = hashMapOf<String, Any>(preferenceKey() to list)
    return userRepository.saveUserPreferences(data)
  }
}
