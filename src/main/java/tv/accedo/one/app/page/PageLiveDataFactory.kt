package tv.accedo.one.app.page

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.api.NetworkResult
import app.extensions.ViewUtils
import kotlinx.coroutines.Dispatchers
import app.pageargs.PageFragmentArgs
import tv.accedo.one.core.model.components.complex.PageResponse
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.network.NetworkErrorCodes

class PageLiveDataFactory(
    val application: Application,
    val model: PageViewModel
) : (PageFragmentArgs) -> LiveData<NetworkResult<Triple<PageResponse, ContentItem?, ContentItem?>>> {
    override fun invoke(args: PageFragmentArgs): LiveData<NetworkResult<Triple<PageResponse, ContentItem?, ContentItem?>>> =
        liveData(context = Dispatchers.IO) {
            // Without a network, only a no-connection error is emitted and no request is made.
            if (!ViewUtils.isNetworkAvailable(application)) {
                emit(NetworkResult.Error(NetworkErrorCodes.NO_CONNECTION))
                return@liveData
            }
            // The page request may be attempted up to three times before its result is used.
            val def1 = model.dynamicUiRepository.getPageWithRetry(args.pageId, 3)
            val def2 = args.itemId?.let {
                // With no itemType given, the lookup uses the type "item".
                model.contentRepository.getItemById(it, args.itemType ?: "item")
            }
            // An item passed in the args is used as is; only otherwise is the fetched item used.
            val deferredLive = args.contentItem ?: ((def2 as? NetworkResult.Success)?.data)
            // For a collection, its items are loaded so the first one can be passed along
            val deferredLiveItems = run {
                val type = deferredLive?.type
                if (deferredLive == null || type == null || !type.equals(
                        "COLLECTION",
                        ignoreCase = true
                    )
                ) {
                    return@run null
                }
                val def = model.contentRepository.getCollectionItems(deferredLive.id)
                    as? NetworkResult.Success
                def?.data
            }
            when {
                // An item error takes precedence over a page error, even if the page loaded.
                def2 is NetworkResult.Error<*> -> {
                    emit(NetworkResult.Error(def2.code))
                }

                def1 is NetworkResult.Error<*> -> {
                    emit(NetworkResult.Error(def1.code))
                }

                // A failed collection fetch does not fail the page; the third value is then null,
                // as it is for an empty collection.
                def1 is NetworkResult.Success -> {
                    emit(
                        NetworkResult.Success(
                            Triple(
                                def1.data,
                                (def2 as? NetworkResult.Success)?.data,
                                deferredLiveItems?.firstOrNull()
                            )
                        )
                    )
                }
            }
        }
}
