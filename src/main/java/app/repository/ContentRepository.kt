/*
 * Wraps content service calls for items, feeds, collections, pagination and search, and turns each
 * outcome into a NetworkResult through the response handler. Each open method catches any
 * exception, logs it and returns the handler's exception result, so callers receive a result value
 * instead of a throw. getFeedOrCollection is the shared unwrapped fetch: it builds a bearer header
 * from the auth repository and chooses an endpoint. getFeedPage wraps it for a single page, and
 * getEntireFeed hands it to fetchAll as the page loader.
 */
package app.repository

import app.api.ContentService
import app.api.NetworkResponseHandler
import app.api.NetworkResult
import logging.Logger
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.ItemReponse
import tv.accedo.one.core.model.content.PaginatedResponse

open class ContentRepository(
    private val contentService: ContentService,
    private val authRepository: AuthRepository,
    private val responseHandler: NetworkResponseHandler
) {
    open suspend fun getItemByUrl(url: String): NetworkResult<ContentItem> =
        try {
            // "COLLECTION".lowercase() is "collection", so a URL containing "catalog/collection"
            // is fetched as a paginated response and its collection field is returned; any other
            // URL is read as an item page.
            val data = if (url.contains("catalog/${"COLLECTION".lowercase()}")) {
                contentService.fetchNextPaginated(url).collection
            } else {
                contentService.fetchItemPage(url).data
            }
            responseHandler.success(data)
        } catch (e: Exception) {
            Logger.error(e)
            responseHandler.handleException(e)
        }

    open suspend fun getItemById(id: String, type: String): NetworkResult<ContentItem> =
        try {
            // The type check ignores case, so "collection" and "Collection" both take the
            // collection endpoint; every other type is fetched as a single item.
            if ("COLLECTION".equals(type, ignoreCase = true)) {
                responseHandler.success(contentService.getCollection(id).collection)
            } else {
                responseHandler.success(contentService.getItem(id).data)
            }
        } catch (e: Exception) {
            Logger.error(e)
            responseHandler.handleException(e)
        }

    open suspend fun getEntireFeed(feed: String): NetworkResult<PaginatedResponse> =
        try {
            // The lambda receives each page number and size from fetchAll and loads that page, so
            // every page request gets its own fresh bearer token.
            val fullFeed =
                fetchAll { pageNumber, pageSize ->
                    getFeedOrCollection(feed, pageNumber, pageSize)
                }
            responseHandler.success(fullFeed)
        } catch (e: Exception) {
            Logger.error(e)
            responseHandler.handleException(e)
        }

    open suspend fun getFeedPage(
        feed: String,
        pageNumber: Int,
        pageSize: Int
    ): NetworkResult<PaginatedResponse> =
        try {
            val result = getFeedOrCollection(feed, pageNumber, pageSize)
            responseHandler.success(result)
        } catch (e: Exception) {
            Logger.error(e)
            responseHandler.handleException(e)
        }

    /**
     * There is no try here, so network and token errors propagate to the calling methods, which
     * catch and convert them. The access token is requested on every call.
     */
    suspend fun getFeedOrCollection(
        feedOrCollectionId: String,
        pageNumber: Int,
        pageSize: Int
    ): PaginatedResponse {
        val bearer = "Bearer ${authRepository.getAccessToken()}"
        // Plain ids and absolute "http" URLs are served by different endpoints.
        return if (!feedOrCollectionId.startsWith("http")) {
            contentService.getCollectionPage(feedOrCollectionId, bearer, pageNumber, pageSize)
        } else {
            contentService.fetchFeedPage(feedOrCollectionId, bearer, pageNumber, pageSize)
        }
    }

    open suspend fun getCollectionItems(id: String): NetworkResult<List<ContentItem>> =
        try {
            val bearer = "Bearer ${authRepository.getAccessToken()}"
            val itemsResponse = contentService.getNextVideoCollection(id, bearer)
            responseHandler.success(itemsResponse.data)
        } catch (e: Exception) {
            Logger.error(e)
            responseHandler.handleException(e)
        }

    open suspend fun getPaginatedByUrl(url: String): NetworkResult<PaginatedResponse> =
        try {
            val bearer = "Bearer ${authRepository.getAccessToken()}"
            // The bearer comes before the URL here, while the other service calls take the id or
            // URL first.
            val result = contentService.fetchNextPage(bearer, url)
            responseHandler.success(result)
        } catch (e: Exception) {
            Logger.error(e)
            responseHandler.handleException(e)
        }

    open suspend fun searchContent(query: String): NetworkResult<PaginatedResponse> =
        try {
            // Search always asks for the first page with a fixed size of 40 items.
            val searchResults = contentService.search(query, 1, 40)
            responseHandler.success(searchResults)
        } catch (e: Exception) {
            Logger.error(e)
            responseHandler.handleException(e)
        }
}
