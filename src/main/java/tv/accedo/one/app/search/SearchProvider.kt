/*
 * Serves search suggestions to Android's SearchManager through a ContentProvider that only answers
 * queries. query() resolves repositories through the Hilt entry point and returns null when there
 * is no context or search is disabled in config. It then matches the URI against the suggestion
 * paths and blocks on an IO coroutine to run the content search. Each result becomes a row in
 * PROJECTION column order. Cells are filled by evaluating the globalSearch template expressions of
 * the first enabled search feature against the item. insert, update and delete always throw
 * UnsupportedOperationException.
 */
package tv.accedo.one.app.search

import android.app.SearchManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns
import app.api.NetworkResult
import dagger.hilt.android.EntryPointAccessors
import app.extensions.BindingLookups.getUrlOrText
import app.extensions.hasEnabledSearch
import app.repository.ConfigRepository
import app.repository.ContentRepository
import com.farmjournalradio.my.farm.radio.R
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.content.ContentItem
import java.util.concurrent.TimeUnit

open class SearchProvider : ContentProvider() {
    /**
     * Base binding context. Each result item is layered onto it through plusElement, so template
     * expressions can refer to the item.
     */
    var bindingContext: BindingContext = DefaultBindingElement

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String?>?,
    ): Int {
        throw UnsupportedOperationException()
    }

    /**
     * Every URI reports the suggestion MIME type, whether or not it matches.
     */
    override fun getType(uri: Uri): String = SearchManager.SUGGEST_MIME_TYPE

    /**
     * Only paths under this single authority, read from a string resource, are registered by
     * buildUriMatcher.
     */
    private fun getAuthorities(): Array<String?> =
        arrayOf(
            context?.getString(R.string.search_content_provider) ?: "",
        )

    override fun insert(
        uri: Uri,
        values: ContentValues?,
    ): Uri? {
        throw UnsupportedOperationException()
    }

    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
    ): Cursor? {
        // Without a context there is nothing to resolve the Hilt entry point from, so no cursor is
        // returned.
        val appContext = context?.applicationContext ?: return null
        val repositories =
            EntryPointAccessors.fromApplication(
                appContext,
                RepositoryProvider::class.java,
            )
        val configRepository = repositories.getConfigRepository()
        val contentRepository = repositories.getContentRepository()
        val config = configRepository.getS3ConfigOrDefault()

        if (!config.hasEnabledSearch()) {
            return null
        }

        // The search text comes only from the first selection argument, never from the URI path. A
        // URI ending in search_suggest_query/corn with no selectionArgs therefore searches for an
        // empty string.
        val query =
            if (selectionArgs.isNullOrEmpty()) {
                ""
            } else {
                selectionArgs[0]
            }

        // All four registered paths share code 3, so any of them leads to a search. NO_MATCH and
        // every other URI throw instead of returning null.
        return if (3 ==
            buildUriMatcher().match(uri)
        ) {
            val cursor = getSearchResults(configRepository, contentRepository, query)

            // Ties the cursor to this URI so that change notifications sent through the content
            // resolver reach observers of the cursor.
            cursor.setNotificationUri(
                context?.contentResolver,
                uri,
            )

            return cursor
        } else {
            throw UnsupportedOperationException("Unknown uri: $uri")
        }
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String?>?,
    ): Int {
        throw UnsupportedOperationException()
    }

    private fun buildUriMatcher(): UriMatcher {
        val matcher = UriMatcher(UriMatcher.NO_MATCH)
        getAuthorities().forEach {
            matcher.addURI(
                it,
                SearchManager.SUGGEST_URI_PATH_QUERY,
                3,
            )
            matcher.addURI(
                it,
                SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
                3,
            )
            // Same paths under a "search/" prefix
            matcher.addURI(
                it,
                "search/" + SearchManager.SUGGEST_URI_PATH_QUERY,
                3,
            )
            matcher.addURI(
                it,
                "search/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
                3,
            )
        }
        return matcher
    }

    private fun getSearchResults(
        configRepository: ConfigRepository,
        contentRepository: ContentRepository,
        query: String,
    ): Cursor =
        MatrixCursor(PROJECTION).apply {
            // runBlocking holds the calling thread until the search returns, so the cursor is
            // fully filled before query() hands it back. Any result other than
            // NetworkResult.Success leaves an empty cursor that still has all PROJECTION columns.
            runBlocking(Dispatchers.IO) {
                val result =
                    contentRepository.searchContent(
                        query = query,
                    )
                if (result is NetworkResult.Success) {
                    // The list position becomes the _ID column. buildRow returns an empty array
                    // only when config lacks an enabled search feature with globalSearch
                    // properties, which is the same for every item, so either all rows are added
                    // or none.
                    result.data.data.forEachIndexed { index, item ->
                        val row =
                            buildRow(
                                item = item,
                                configRepository = configRepository,
                                index = index,
                            )
                        if (row.isNotEmpty()) {
                            addRow(row)
                        }
                    }
                }
            }
        }

    private fun buildRow(
        item: ContentItem,
        configRepository: ConfigRepository,
        index: Int,
    ): Array<Any?> {
        // Config is read again for each item. Only the first enabled search feature counts, even
        // if later ones also carry globalSearch properties.
        val globalSearch =
            configRepository
                .getS3ConfigOrDefault()
                .features.search
                .firstOrNull { it.enabled }
                ?.properties
                ?.globalSearch
                ?: return emptyArray()

        val context = bindingContext.plusElement(item)

        // Element order must match PROJECTION: _ID, title, description, card image, intent data,
        // duration, production year.
        return arrayOf(
            index,
            context.evaluate(globalSearch.itemTitle),
            context.evaluate(globalSearch.itemDescription),
            context.getUrlOrText(globalSearch.itemImage),
            configRepository.getS3ConfigOrDefault().general.deeplink.let {
                // The intent data is a URI with the app's deeplink scheme and a path built from
                // the item. For subtype episode, type video and id 42 the path segments are
                // details/episode/video/42.
                Uri
                    .Builder()
                    .scheme(this.context?.getString(R.string.deeplink_appscheme))
                    .appendEncodedPath(context.evaluate("details/{{item.subtype}}/{{item.type}}/{{item.id}}"))
                    .build()
                    .toString()
            },
            context.evaluate(globalSearch.itemDuration).let {
                // The evaluated duration is read as whole seconds and converted to milliseconds:
                // "90" becomes 90000. Non-numeric text and empty text both give 0.
                if (it.isNotEmpty()) {
                    TimeUnit.SECONDS
                        .toMillis(
                            it.toLongOrNull() ?: 0L,
                        )
                } else {
                    0L
                }
            },
            context.evaluate(globalSearch.itemReleaseDate),
        )
    }

    companion object {
        /**
         * Suggestion cursor columns. buildRow fills rows positionally in this same order.
         */
        val PROJECTION =
            arrayOf(
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA,
                SearchManager.SUGGEST_COLUMN_DURATION,
                SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
            )
    }

    /*
     * Fetch Repositories through Dagger Hilt
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface RepositoryProvider {
        fun getConfigRepository(): ConfigRepository

        fun getContentRepository(): ContentRepository
    }
}
