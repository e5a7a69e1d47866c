/*
 * Turns page arguments into a LiveData that loads a page and its related content on the IO
 * dispatcher and emits one NetworkResult. The page is always fetched. The item is fetched only
 * when args carry an itemId. Collection items are fetched only when the resolved content item is a
 * collection.
 */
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
            // With no network nothing is fetched, and observers get a single NO_CONNECTION error.
            if (!ViewUtils.isNetworkAvailable(application)) {
                emit(NetworkResult.Error(NetworkErrorCodes.NO_CONNECTION))
                return@liveData
            }
            // The loads run one after another in this coroutine, with the page first.
            val pageResult = model.dynamicUiRepository.getPageWithRetry(args.pageId, 3)
            val itemResult = args.itemId?.let {
                // A missing itemType falls back to the type string "item".
                model.contentRepository.getItemById(it, args.itemType ?: "item")
            }
            // Content passed in args wins over the fetched item, and a failed fetch gives null
            // here.
            val contentItem = args.contentItem ?: ((itemResult as? NetworkResult.Success)?.data)
            // For a collection, its items are loaded so the first one can be passed along
            val collectionItems = run {
                val type = contentItem?.type
                if (contentItem == null || type == null || !type.equals(
                        "COLLECTION",
                        ignoreCase = true
                    )
                ) {
                    return@run null
                }
                val collectionResult = model.contentRepository.getCollectionItems(contentItem.id)
                    as? NetworkResult.Success
                collectionResult?.data
            }
            when {
                // An item error is checked before a page error, so when both fail the item's code
                // is emitted; a page result that is neither Success nor Error emits nothing.
                itemResult is NetworkResult.Error<*> -> {
                    emit(NetworkResult.Error(itemResult.code))
                }

                pageResult is NetworkResult.Error<*> -> {
                    emit(NetworkResult.Error(pageResult.code))
                }

                // The second value is the fetched item, not args.contentItem. The third is null
                // when the collection load failed or came back empty.
                pageResult is NetworkResult.Success -> {
                    emit(
                        NetworkResult.Success(
                            Triple(
                                pageResult.data,
                                (itemResult as? NetworkResult.Success)?.data,
                                collectionItems?.firstOrNull()
                            )
                        )
                    )
                }
            }
        }
}
