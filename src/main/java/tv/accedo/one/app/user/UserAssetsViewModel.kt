/*
 * Loads the favorites or watch-history page and publishes it through two LiveData streams, one for
 * successes and one for errors. getPage runs on the IO dispatcher, so it delivers results with
 * postValue. The page id comes from the config's pages map; with no entry, a bundled raw page is
 * parsed instead of calling the repository. Each call posts to only one of the two streams.
 */
package tv.accedo.one.app.user

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.farmjournalradio.my.farm.radio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.api.NetworkResult
import parser.AppPreferences
import app.repository.ConfigRepository
import app.repository.DynamicUiRepository
import tv.accedo.one.core.model.components.complex.PageResponse
import tv.accedo.one.core.network.NetworkErrorCodes
import app.extensions.isNetworkConnected
import app.extensions.readRawResourceText

class UserAssetsViewModel(
    private val app: Application,
    private val configRepository: ConfigRepository,
    private val dynamicUiRepository: DynamicUiRepository,
    private val oneParser: AppPreferences
) : AndroidViewModel(app) {
    private val mutableError = MutableLiveData<NetworkResult.Error<*>?>()
    val errorLiveData: LiveData<NetworkResult.Error<*>?> = mutableError

    private val mutablePage = MutableLiveData<NetworkResult.Success<PageResponse>?>()
    val pageLiveData: LiveData<NetworkResult.Success<PageResponse>?> = mutablePage

    fun getPage(type: UserAssetsType): Job = viewModelScope.launch(Dispatchers.IO) {
        // Checked first, so an offline call posts NO_CONNECTION and reads neither the config nor
        // the bundled fallback.
        if (!app.isNetworkConnected()) {
            mutableError.postValue(NetworkResult.Error<PageResponse>(NetworkErrorCodes.NO_CONNECTION))
            return@launch
        }
        val page = dynamicUiRepository.getPage(
            configRepository.getConfigOrDefault().pages[when(type) {
                UserAssetsType.FAVORITES -> "FAVORITES"
                UserAssetsType.WATCH_HISTORY -> "WATCH_HISTORY"
            }] ?: return@launch run {
                // No page configured for this type: fall back to the bundled page definition
                try {
                    val text = app.readRawResourceText(
                        when(type) {
                            UserAssetsType.FAVORITES -> R.raw.fallback_favorites
                            UserAssetsType.WATCH_HISTORY -> R.raw.fallback_watch_history
                        }
                    )
                    mutablePage.postValue(NetworkResult.Success(oneParser.parsePage(text)))
                } catch (exception: Exception) {
                    mutableError.postValue(NetworkResult.Error<PageResponse>(NetworkErrorCodes.NO_CODE, exception))
                }
            }
        )
        if (page is NetworkResult.Success) {
            mutablePage.postValue(page)
        } else {
            // A result that is neither Success nor Error casts to null, and null is then posted as
            // the error.
            mutableError.postValue(page as? NetworkResult.Error<*>)
        }
    }
}
