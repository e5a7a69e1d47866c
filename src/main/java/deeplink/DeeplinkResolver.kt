/*
 * Turns an incoming Intent's data URI into navigation, playback, search, purchase or login
 * actions, which it hands to a caller-supplied callback. A UriMatcher sorts each URI into one of
 * four path shapes: page, details, playback, or a fixed route taken from routeMap. The matched
 * path segments then become the action's arguments. Playback links to a collection that carry a
 * season or episode are first resolved through the content repository. URIs that match none of the
 * shapes open in a browser if they are http or https, and otherwise lead to a missing-page action.
 */
package deeplink

import android.app.Application
import android.content.Intent
import android.content.UriMatcher
import android.net.Uri
import android.webkit.URLUtil
import android.widget.Toast
import app.api.NetworkResult
import tk.ElementFactory
import app.extensions.ViewUtils
import app.extensions.hasSeasonOrEpisode
import logging.Logger
import app.repository.ConfigRepository
import app.repository.ContentRepository
import app.repository.RepositoryException
import app.repository.RepositoryFailure
import app.repository.findContentItemByParams
import app.userdata.UserDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.ItemSearchParams
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.OneActionLogin
import tv.accedo.one.core.model.OneActionNavigateInternal
import tv.accedo.one.core.model.OneActionNavigateMissingPage
import tv.accedo.one.core.model.OneActionNavigatePage
import tv.accedo.one.core.model.OneActionPlay
import tv.accedo.one.core.model.OneActionPurchase
import tv.accedo.one.core.model.OneActionSearch

class DeeplinkResolver(
    private val application: Application,
    private val configRepository: ConfigRepository,
    private val contentRepository: ContentRepository,
    private val userDataStore: UserDataStore,
) {

    private val uriMatcher: UriMatcher by lazy {
        UriMatcher(UriMatcher.NO_MATCH).apply {

            // Path segments start after the host, so pathSegments[0] is "page" and pathSegments[1]
            // is the page alias; any extra segment in the second pattern is ignored.
            addURI("*", "page/*", MATCH_PAGE)
            addURI("*", "page/*/*", MATCH_PAGE)

            addURI("*", "details/*/*/*", MATCH_DETAILS)
            addURI("*", "details/*/*/*/*", MATCH_DETAILS)

            addURI("*", "playback/*/*", MATCH_PLAYBACK)
            addURI("*", "playback/*/*/*", MATCH_PLAYBACK)

            // Every routeMap key is registered as its own literal path, including the two-segment
            // "diagnostic/..." keys, so those sub-pages are matched as well.
            routeMap.forEach { (route, _) ->
                addURI("*", route, MATCH_GENERIC)
            }
        }
    }

    /**
     * Runs on the main dispatcher, so onAction and the Toast calls always run on the main thread.
     * It returns without any action if the config is not fully loaded, if the intent is null or if
     * it has no data URI.
     */
    suspend fun handleIntent(
        intent: Intent?,
        onAction: (OneAction) -> Unit,
    ): Unit = withContext(Dispatchers.Main) {
        // Ensure config is fully loaded
        if (!configRepository.isFullyLoaded) return@withContext

        val uri = intent?.data ?: return@withContext
        when (uriMatcher.match(uri)) {
            MATCH_PAGE -> {
                // Aliases are upper-cased, so "page/home" and "page/HOME" both navigate to the
                // alias "HOME".
                val code = uri.pathSegments[1].uppercase()
                onAction.invoke(OneActionNavigatePage.instance(pageAlias = code))
            }
            MATCH_PLAYBACK -> {
                // Expects playback/<type>/<id>; the type is lower-cased but the id is kept exactly
                // as given.
                var itemType = uri.pathSegments[1].lowercase()
                var itemId = uri.pathSegments[2]
                // A missing or non-numeric season or episode query value becomes 0; for example
                // "?season=2&episode=x" gives season 2 and episode 0.
                val itemSearchParams = ItemSearchParams(
                    season = uri.getQueryParameter("season")?.toIntOrNull() ?: 0,
                    episode = uri.getQueryParameter("episode")?.toIntOrNull() ?: 0
                )

                // If it's a collection with season/episode parameters, try to find the specific content item
                if ("COLLECTION".equals(itemType, ignoreCase = true) && itemSearchParams.hasSeasonOrEpisode()) {
                    Logger.debug("Searching for a specific content in a collection ($itemId): $itemSearchParams")
                    when (
                        val result = contentRepository.findContentItemByParams(
                            id = itemId,
                            itemSearchParams = itemSearchParams
                        )
                    ) {
                        is NetworkResult.Success -> {
                            Logger.debug("Content item found, updating play action parameters with: ${result.data}")
                            // The play action below then targets the resolved episode rather than
                            // the collection.
                            itemType = result.data.type
                            itemId = result.data.id
                        }
                        is NetworkResult.Error -> {
                            // Both branches dispatch a collection-page action, show a Toast and
                            // return, so the play and login steps further down are skipped.
                            when (result.reason) {
                                is RepositoryFailure -> {
                                    Logger.debug("Episode not found. Opening collection page with the specific season tab.")
                                    // Collection exists but episode doesn't, open collection page with the season available
                                    onAction.invoke(
                                        OneActionNavigatePage.instance(
                                            pageAlias = "TV_SHOW",
                                            objectId = itemId,
                                            objectType = itemType.lowercase(),
                                            objectSearchParams = itemSearchParams,
                                        )
                                    )
                                    // The Toast uses the Application context, and the translated
                                    // message gets the search params as its template context.
                                    Toast
                                        .makeText(
                                            application,
                                            ElementFactory
                                                .createContext(ElementFactory.create("itemSearchParams", itemSearchParams))
                                                .translate("voiceSearch.results.episodeNotFound"),
                                            Toast.LENGTH_LONG
                                        )
                                        .show()
                                    return@withContext
                                }
                                is RepositoryException -> {
                                    Logger.debug("Neither season nor episode found, opening collection page.")
                                    // Neither season nor episode exists, open the collection page
                                    onAction.invoke(
                                        OneActionNavigatePage.instance(
                                            pageAlias = "TV_SHOW",
                                            objectId = itemId,
                                            objectType = itemType.lowercase(),
                                        )
                                    )
                                    Toast
                                        .makeText(
                                            application,
                                            ElementFactory
                                                .createContext(ElementFactory.create("itemSearchParams", itemSearchParams))
                                                .translate("voiceSearch.results.episodeAndSeasonNotFound"),
                                            Toast.LENGTH_LONG
                                        )
                                        .show()
                                    return@withContext
                                }
                            }
                        }
                    }
                }

                // Reached for non-collection items, for collections with no season or episode, and
                // after a successful lookup.
                onAction.invoke(
                    OneActionPlay.instance(
                        videoId = itemId,
                        itemType = itemType,
                        itemSearchParams = itemSearchParams
                    )
                )

                val deeplinkConfig = configRepository.getS3ConfigOrDefault().general.deeplink
                // The login action is sent after the play action, so the receiver gets both, in
                // that order, whenever the config requires login and the user is not logged in.
                if (deeplinkConfig.loginRequiredForPlayback && userDataStore.getAuthState() != AuthState.LOGGED_IN) {
                    onAction.invoke(OneActionLogin.instance())
                }
            }
            MATCH_GENERIC -> {
                // The first segment picks the route. For example, "diagnostic/about" looks up
                // "diagnostic/about" and gets DIAGNOSTIC_PLATFORM_DETAILS, while a bare
                // "diagnostic" gets DIAGNOSTIC.
                val scheme = uri.pathSegments.firstOrNull() ?: return@withContext
                val subRoute = if (uri.pathSegments.size > 1) uri.pathSegments[1] else ""
                // Only "diagnostic" uses a second segment in the lookup. For every other route,
                // extra segments are ignored. A page code that is not in routeMap ends handling
                // silently.
                val pageCode = when (scheme) {
                    "diagnostic" -> {
                        if (subRoute.isNotEmpty()) {
                            routeMap[scheme + "/" + subRoute]
                        } else {
                            routeMap[scheme]
                        }
                    }
                    else -> {
                        routeMap[scheme]
                    }
                } ?: return@withContext
                when (pageCode) {
                    "SEARCH" -> {
                        // A missing "q" parameter still opens search, with an empty query.
                        val query = uri.getQueryParameter("q")
                        onAction.invoke(
                            OneActionSearch.instance(
                                query = query ?: ""
                            )
                        )
                    }
                    "IAP" -> {
                        val itemId = uri.getQueryParameter("itemId")
                        // The tags are split on commas without trimming, so "a, b" yields "a" and
                        // " b". A missing parameter leaves the tags null, and itemId may also be
                        // null.
                        val entitlementTags = uri
                            .getQueryParameter("entitlementTags")
                            ?.split(",")
                            ?.toTypedArray()
                        onAction.invoke(
                            OneActionPurchase.instance(
                                itemId = itemId,
                                entitlementTags = entitlementTags
                            )
                        )
                    }
                    else -> {
                        onAction.invoke(
                            OneActionNavigateInternal.instance(
                                pageCode
                            )
                        )
                    }
                }
            }
            MATCH_DETAILS -> {
                // Expects details/<pageCode>/<type>/<id>. The page code is upper-cased and the
                // type lower-cased, and any fifth segment is ignored.
                val pageCode = uri.pathSegments[1].uppercase()
                val itemType = uri.pathSegments[2].lowercase()
                val itemId = uri.pathSegments[3]
                onAction.invoke(
                    OneActionNavigatePage.instance(
                        pageAlias = pageCode,
                        objectId = itemId,
                        objectType = itemType,
                    )
                )
            }
            UriMatcher.NO_MATCH -> {
                if (URLUtil.isHttpUrl(uri.toString()) || URLUtil.isHttpsUrl(uri.toString())) {
                    try {
                        val browserUri = Uri.parse(uri.toString())
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the Application context, not from an Activity.
                        val intent = Intent(Intent.ACTION_VIEW, browserUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        val packageName = ViewUtils.getDefaultBrowserPackageName(application)
                        if (packageName != null) {
                            Logger.debug("Found browser package name: $packageName")
                            // Pinning the package sends the link to the default browser. When no
                            // package name is found, the system resolves the handler instead.
                            intent.setPackage(packageName) // Force default browser
                        }
                        // If no activity can handle the intent, the exception is caught below and
                        // only logged, so the caller gets no action.
                        application.startActivity(intent)
                    } catch (e: Exception) {
                        // Only log in case of error
                        Logger.error(e)
                    }
                } else {
                    // Any other non-matching URI, such as a custom scheme with an unknown path,
                    // sends the user to the missing-page screen.
                    Logger.warn("Invalid url $uri")
                    onAction.invoke(OneActionNavigateMissingPage.instance())
                }
            }
        }
    }

    /**
     * Uses the same matcher as handleIntent, so it is true only for the four recognised path
     * shapes. Plain http or https links that match nothing return false, even though handleIntent
     * would open them in a browser.
     */
    fun isDeeplink(intent: Intent?): Boolean {
        return if (intent != null) {
            val uri = intent.data
            uri != null && uriMatcher.match(uri) != UriMatcher.NO_MATCH
        } else {
            false
        }
    }

    companion object {
        private const val MATCH_PAGE = 1
        private const val MATCH_DETAILS = 2
        private const val MATCH_PLAYBACK = 3
        private const val MATCH_GENERIC = 4

        /**
         * Maps the first path segment, or "diagnostic/<sub-route>", to an internal page code.
         * "SEARCH" and "IAP" get their own actions, and every other code becomes an internal
         * navigation.
         */
        private val routeMap = mapOf(
            "search" to "SEARCH",
            "favorites" to "FAVORITES",
            "settings" to "MORE",
            "program-list" to "PROGRAM_LIST",
            "history" to "WATCH_HISTORY",
            "terms-and-conditions" to "TERMS_AND_CONDITIONS",
            "purchase" to "IAP",
            // Diagnostic sub-pages are looked up as 'diagnostic/<sub-route>'
            "diagnostic" to "DIAGNOSTIC",
            "diagnostic/ui-test" to "DIAGNOSTIC_UI_TEST",
            "diagnostic/about" to "DIAGNOSTIC_PLATFORM_DETAILS",
        )
    }
}
