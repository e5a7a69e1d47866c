/*
 * Holds the search page definition and the current query, and merges them into one LiveData for
 * the screen. page loads on the IO dispatcher once observed. It emits a no-connection error when
 * offline, otherwise resolves the config's "SEARCH" page through DynamicUiRepository. When config
 * has no such page, it parses a fallback page from raw resources. result re-emits the latest page
 * paired with the latest query whenever either one changes.
 */
package tv.accedo.one.app.search

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import app.api.NetworkResult
import app.extensions.isNetworkConnected
import app.extensions.readRawResourceText
import app.repository.ConfigRepository
import app.repository.DynamicUiRepository
import com.farmjournalradio.my.farm.radio.R
import kotlinx.coroutines.Dispatchers
import parser.AppPreferences
import tv.accedo.one.core.model.components.complex.PageResponse
import tv.accedo.one.core.network.NetworkErrorCodes

class SearchViewModel(
    application: Application,
    private val configRepository: ConfigRepository,
    private val dynamicUiRepository: DynamicUiRepository,
    private val oneParser: AppPreferences,
) : AndroidViewModel(application) {
    private val page: LiveData<NetworkResult<PageResponse>> =
        liveData(Dispatchers.IO) {
            val context: Context = application
            // Connectivity is checked before any config lookup, so offline the bundled fallback
            // page is not shown either.
            if (!context.isNetworkConnected()) {
                emit(
                    NetworkResult.Error(
                        NetworkErrorCodes.NO_CONNECTION,
                    ),
                )
                return@liveData
            }

            val page =
                configRepository.getConfigOrDefault().pages["SEARCH"]
                    ?: run {
                        try {
                            val content = application.readRawResourceText(R.raw.fallback_search)
                            val fallbackSearchPage = oneParser.parsePage(content)
                            emit(NetworkResult.Success(fallbackSearchPage))
                        } catch (e: Exception) {
                            emit(
                                NetworkResult.Error(
                                    NetworkErrorCodes.NO_CODE,
                                    e,
                                ),
                            )
                        }
                        return@liveData
                    }

            emit(dynamicUiRepository.getPage(page))
        }

    /**
     * Returns the query leveraged by the search function
     */
    private val query = MutableLiveData("")

    /**
     * Before page has emitted, each query change pairs with null. For example, setQuery("corn")
     * during loading emits (null, "corn"), and the page arriving later emits (page result,
     * "corn").
     */
    private val resultMediator =
        MediatorLiveData<Pair<NetworkResult<PageResponse>?, String>>().apply {
            addSource(
                page,
            ) { value = it to (query.value.orEmpty()) }
            addSource(
                query,
            ) { value = page.value to it }
        }

    /**
     * Emits a pair containing results of a search and the query used to obtain the search results.
     */
    val result: LiveData<Pair<NetworkResult<PageResponse>?, String>> = resultMediator

    /**
     * This sets the LiveData value directly, so it must be called on the main thread.
     */
    fun setQuery(query: String) {
        this.query.value = query
    }
}
