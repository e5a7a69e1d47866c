/*
 * Turns UI button actions into app behaviour. handleAction records the acting screen, page,
 * container and item as an "action" element in the global binding context, merges that with the
 * caller's context, and dispatches on the action's type to navigation, playback, sharing,
 * authentication, search, purchase, favorites, email or item-action handlers. Navigation goes
 * through resolveDestination, which maps an action to a navigation graph id plus argument bundle
 * or null, and then navigateSafely. Asynchronous work runs in a scope taken from the context or
 * its activity, and NavigationListenerFactory builds listeners from shared repositories.
 */
package app.navigation

import actions.ButtonActions
import base.ActivityResultRequester as ActivityResultHelper
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.FragmentNavigator
import tk.ElementFactory
import app.cast.CastViewModelProvider
import com.farmjournalradio.my.farm.radio.R
import app.epg.EpgDetailsFragmentArgs
import app.extensions.findActivity as getActivity
import app.extensions.getValueByKeyPath
import app.extensions.hasEnabledAccounts
import app.extensions.hasEnabledCast
import app.extensions.hasEnabledFavorites
import app.extensions.hasEnabledIap
import app.extensions.hasEnabledSearch
import app.extensions.hasEnabledVideoPlayer
import app.extensions.hasEnabledWatchHistory
import app.extensions.hasProgramListSchedule
import app.extensions.isNetworkConnected as isOnline
import app.extensions.isTablet
import app.extensions.isTelevision as isTv
import app.extensions.BindingLookups.isUserLoggedIn
import app.iap.IapFragmentArgs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.api.NetworkResult
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.json.JSONObject
import app.pageargs.PageFragmentArgs
import parser.PageResponseParser
import app.repository.AuthRepository
import app.repository.ConfigRepository
import app.repository.EpgRepository
import app.repository.UserRepository
import search.SearchFragmentArgs
import share.ShareIntentFactory
import tv.accedo.one.app.authentication.AuthenticationActivity
import tv.accedo.one.app.playback.VideoPlayerActivity
import tv.accedo.one.app.user.UserAssetsType
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement as globalBindingContext
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.OneActionAddToFavorites
import tv.accedo.one.core.model.OneActionAuthenticate
import tv.accedo.one.core.model.OneActionEmail
import tv.accedo.one.core.model.OneActionItemAction
import tv.accedo.one.core.model.OneActionLogin
import tv.accedo.one.core.model.OneActionNavigate
import tv.accedo.one.core.model.OneActionNavigateExternalLink
import tv.accedo.one.core.model.OneActionNavigateInternal
import tv.accedo.one.core.model.OneActionNavigateMissingPage
import tv.accedo.one.core.model.OneActionNavigatePage
import tv.accedo.one.core.model.OneActionPlay
import tv.accedo.one.core.model.OneActionPurchase
import tv.accedo.one.core.model.OneActionRegister
import tv.accedo.one.core.model.OneActionRemoveFromFavorites
import tv.accedo.one.core.model.OneActionSearch
import tv.accedo.one.core.model.OneActionPrineTia
import tv.accedo.one.core.model.OneActionShare
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.content.ContentItem
import app.ui.extensions.bundlesEqual
import app.ui.extensions.createChooserIntent
import app.ui.extensions.showLinkDialog
import app.ui.extensions.showMessageDialog
import app.ui.extensions.showMissingPageError
import app.ui.extensions.showResourceDialog
import app.userassets.args.UserAssetsFragmentArgs
import app.userdata.UserDataStore
import java.util.Locale
import javax.inject.Provider

/** A key path given as a template resolves against the context it is looked up in. */
private fun String.resolve(bindingContext: BindingContext) = bindingContext.evaluate(this)

/**
 * Implements the action listener for the buttons in the UI.
 *
 * Menu navigation is handled by the NavController, other actions (playback, sharing, links)
 *  start activities from the given context.
 */

class NavigationListener(
    private val context: Context,
    private val configRepository: ConfigRepository,
    private val epgRepository: EpgRepository,
    private val navController: NavController,
    private val analytics: OneAnalytics,
    private val authRepository: AuthRepository,
    private val userDataStore: UserDataStore,
    private val userRepository: UserRepository,
    private val requestActivityForResult: ActivityResultHelper
) : ButtonActions.ActionListener {

    // The S3 config is read once, when the listener is built, and play, purchase and search check
    // features against this snapshot. The favorites handlers and resolveDestination call
    // getS3ConfigOrDefault again on each use instead.
    private val config: S3Config = configRepository.getS3ConfigOrDefault()
    // One NavOptions instance, built from the context's transition, is shared by every navigation
    // this listener performs, including the purchase navigation that bypasses navigateSafely.
    private val navOptions: NavOptions = context.buildTransition()

    // Resolved once at construction. It is null when the context's activity is not a
    // FragmentActivity, and in that case navigate silently skips the missing-page dialogs.
    private val activity = context.getActivity() as? FragmentActivity
    // The context itself is preferred if it is a LifecycleOwner, then its activity. Coroutines
    // launched in a lifecycle scope are cancelled when that owner is destroyed, so favorites,
    // logout and playback-result handling stop with the screen. Only when neither is a
    // LifecycleOwner does the work fall back to GlobalScope, which is tied to no lifecycle.
    private val scope = when {
        context is LifecycleOwner -> context.lifecycleScope
        activity is LifecycleOwner -> activity.lifecycleScope
        else -> GlobalScope
    }

    // The activity is looked up again on each call instead of using the cached field. Without a
    // FragmentActivity no dialog can be shown, so the error's reason is logged instead.
    override fun showError(errorResource: NetworkResult.Error<*>) {
        val fragmentActivity = context.getActivity() as? FragmentActivity

        if (fragmentActivity != null) {
            fragmentActivity.showResourceDialog(configRepository, errorResource)
        } else {
            Logger.error(
                errorResource.reason,
                "NavigationListener not in an activity, not showing $errorResource."
            )
        }
    }

    // Entry point for every button action. The "action" element is written twice: first with page
    // and container set to null, then with the values for this action. The dispatch below then
    // runs on a context that combines the global elements with the caller's.
    override fun handleAction(oneAction: OneAction, bindingContext: BindingContext) {
        // The previous action element is cleared before the current one is set.
        globalBindingContext.addElement(
            ElementFactory.create(
                "action",
                mapOf(
                    "page" to null,
                    "container" to null
                )
            )
        )
        // Each value is found by evaluating the key name as a template against the caller's
        // context, then splitting the result on dots into a key path. For example,
        // "page.componentId" becomes ["page", "componentId"]. isHomePage is true only when that
        // componentId string equals the page id configured under "HOME". fromUser is always true
        // for actions arriving here.
        globalBindingContext.addElement(
            ElementFactory.create(
                "action",
                mapOf(
                    "screen" to bindingContext.variables.getValueByKeyPath("screen".resolve(bindingContext).split(".")),
                    "page" to bindingContext.variables.getValueByKeyPath("page".resolve(bindingContext).split(".")),
                    "container" to bindingContext.variables.getValueByKeyPath("container".resolve(bindingContext).split(".")),
                    "item" to bindingContext.variables.getValueByKeyPath("item".resolve(bindingContext).split(".")),
                    "isHomePage" to (configRepository.getConfigOrDefault().pages["HOME"] == ((bindingContext.variables.getValueByKeyPath(
                        "page.componentId".resolve(bindingContext).split(".")
                    ) as? String) ?: "")),
                    "fromUser" to true
                )
            )
        )
        // Handlers that take newContext see both global elements and the caller's variables.
        // openLink and search take no binding context, so openLink renders its templates against
        // the global context alone.
        val newContext = globalBindingContext.plusContext(bindingContext)
        // Kotlin's `when` takes the first matching branch, so external links are tested before the
        // general OneActionNavigate case. Any type not listed, including OneActionLogin unless it
        // matches one of these branches, is only logged.
        when (oneAction) {
            is OneActionNavigateExternalLink -> openLink(oneAction)
            is OneActionNavigate -> navigate(oneAction, newContext)
            is OneActionPlay -> play(oneAction, newContext)
            is OneActionShare -> share(oneAction, newContext)
            is OneActionAuthenticate -> authenticate(oneAction, newContext)
            is OneActionSearch -> search(oneAction)
            is OneActionPurchase -> purchase(oneAction, newContext)
            is OneActionAddToFavorites -> addToFavorites(oneAction, newContext)
            is OneActionRemoveFromFavorites -> removeFromFavorites(oneAction, newContext)
            is OneActionEmail -> sendEmail(oneAction, newContext)
            is OneActionItemAction -> performItemAction(oneAction, newContext)
            else -> Logger.warning("Unrecognized action, ignoring: $oneAction.")
        }
    }

    // Preconditions run in order. First, offline shows a dialog, but only when a FragmentActivity
    // is available; without one the network check is skipped. Second, if accounts are enabled and
    // nobody is logged in, the login screen opens and nothing is added. Otherwise the favorite is
    // added in the background. Failures are not reported to the user; only a Success result is
    // tracked.
    private fun addToFavorites(
        favorites: OneActionAddToFavorites,
        bindingContext: BindingContext
    ) {
        val fragmentActivity = context.getActivity() as? FragmentActivity

        if (fragmentActivity != null && !fragmentActivity.isOnline()) {
            fragmentActivity.showMessageDialog(
                "favorites.networkConnection.title",
                "favorites.networkConnection.message"
            )
            return
        }

        if (configRepository.getS3ConfigOrDefault().hasEnabledAccounts() && !bindingContext.isUserLoggedIn()) {
            AuthenticationActivity.start(context, "LOGIN")
            return
        }

        // The coroutine runs on Main so the analytics call follows on the main thread. The
        // repository call itself is moved to the IO dispatcher.
        scope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                userRepository.addFavorite(
                    bindingContext.evaluate(favorites.parameters.itemId),
                    bindingContext.evaluate(favorites.parameters.itemType)
                )
            }
            if (result is NetworkResult.Success) {
                analytics.track("action.favoritesAdd", bindingContext)
            }
        }
    }

    // Acts as a toggle and returns the launched Job. If the user is not logged in, it opens
    // AuthenticationActivity in the mode matching the action. If the user is already logged in,
    // any authenticate action (login, register or second-screen) logs the user out instead.
    private fun authenticate(
        authenticate: OneActionAuthenticate,
        bindingContext: BindingContext
    ) = scope.launch {
        if (userDataStore.getAuthState() != AuthState.LOGGED_IN) {
            // Reads the current item's entitlement tags, or null when the path is missing or the
            // value is not an ArrayList. Generic types are erased, so only the list type is
            // checked at runtime.
            val entitlements =
                (bindingContext.variables.getValueByKeyPath("item.video.entitlementTags".resolve(bindingContext).split(".")) as? ArrayList<String>)
                    ?.toTypedArray()

            // OneActionLogin maps to LOGIN and OneActionPrineTia maps to SECOND_SCREEN_LOGIN.
            // Every other authenticate action, OneActionRegister included, maps to REGISTER.
            val authenticationMode = when (authenticate) {
                is OneActionLogin -> "LOGIN"
                is OneActionPrineTia -> "SECOND_SCREEN_LOGIN"
                else -> "REGISTER"
            }
            // The current item's id and entitlements are handed over along with the mode, and
            // either may be null.
            AuthenticationActivity.start(
                context,
                authenticationMode,
                bindingContext.variables.getValueByKeyPath("item.id".resolve(bindingContext).split(".")) as? String,
                entitlements
            )
        } else {
            // Logout is tracked right after authRepository.logout() returns, regardless of its
            // outcome.
            authRepository.logout()
            analytics.track("action.logout", bindingContext)
        }
    }

    // The message/rfc822 type narrows the chooser to apps that handle mail. EXTRA_EMAIL expects an
    // array, so the single evaluated recipient is wrapped in one.
    private fun sendEmail(email: OneActionEmail, bindingContext: BindingContext) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        intent.putExtra(
            Intent.EXTRA_EMAIL, arrayOf(
                bindingContext.evaluate(email.params.recipient, "")
            )
        )
        intent.putExtra(Intent.EXTRA_SUBJECT, bindingContext.evaluate(email.params.subject, ""))
        intent.putExtra(Intent.EXTRA_TEXT, bindingContext.evaluate(email.params.message, ""))

        // If no app can take the intent, the ActivityNotFoundException is caught and only logged,
        // and the user sees nothing.
        try {
            context.startActivity(
                Intent.createChooser(
                    intent,
                    bindingContext.translate("settings.feedback.title")
                )
            )
        } catch (e: ActivityNotFoundException) {
            Logger.warning("There are no email clients installed")
        }
    }

    // Runs in a fixed order. Authentication destinations are redirected to authenticate, missing
    // pages show an error dialog, and everything else is resolved to a graph destination. An
    // unresolved target also shows the missing-page dialog; a resolved one goes through
    // navigateSafely.
    private fun navigate(navigate: OneActionNavigate, bindingContext: BindingContext) {

        //Logging in is handled separately, calling authenticate.
        if ((navigate as? OneActionNavigateInternal)
            ?.parameters
            ?.destination
            in listOf("LOGIN", "REGISTER", "SECOND_SCREEN_LOGIN")
        ) {
            (navigate as OneActionNavigateInternal)
                .parameters
                .destination
                .let {
                    // LOGIN and SECOND_SCREEN_LOGIN map to their singleton actions, and the
                    // remaining listed value, REGISTER, builds a new OneActionRegister.
                    when (it) {
                        "LOGIN" -> OneActionLogin.instance()
                        "SECOND_SCREEN_LOGIN" -> OneActionPrineTia.instance()
                        else -> OneActionRegister()
                    }
                }
                .let {
                    // The return is inside a lambda inlined into navigate, so it exits navigate
                    // itself and none of the resolution below runs.
                    authenticate(it, bindingContext)
                    return
                }
        }

        // A navigation to a missing page (e.g. an unregistered deeplink) shows the missing page dialog.
        if (navigate is OneActionNavigateMissingPage) {
            Logger.warning("Showing missing page dialog. This may happen due to unregistered deeplink opening.")
            // Uses the FragmentActivity cached at construction. With no such activity the dialog
            // is skipped and only the warning remains.
            activity?.showMissingPageError()
            return
        }

        // The result is a pair of graph destination id and argument bundle, or null for
        // destinations that are unknown, unsupported or switched off by the config.
        val target = navigate.resolveDestination(
            context,
            configRepository,
            epgRepository,
            bindingContext
        )

        if (target == null) {
            Logger.warning("Navigation target unsupported, or disabled: $navigate. Showing missing page dialog.")
            activity?.showMissingPageError()
            return
        }

        // Goes through navigateSafely, so repeating a navigation to the screen already shown, with
        // equal arguments, is a no-op.
        navigateSafely(navController, target.first, target.second, navOptions)
    }

    // Null target arguments and a missing current-entry bundle both become empty Bundles before
    // comparing. So a no-argument navigation to the current no-argument destination counts as a
    // repeat and is dropped. With an empty back stack the current id is null and the navigation
    // always proceeds.
    private fun navigateSafely(
        navController: NavController,
        @IdRes destinationId: Int,
        args: Bundle?,
        navOptions: NavOptions
    ) {
        val currentEntry = navController.currentBackStackEntry
        val currentArguments: Bundle = currentEntry?.arguments ?: Bundle()
        val targetArguments: Bundle = args ?: Bundle()

        val currentDestinationId = navController.currentBackStackEntry?.destination?.id

        // This prevents navigating the app to itself, if the current fragment id
        // and the navigation target id are the exact same.
        if (destinationId == currentDestinationId && targetArguments.bundlesEqual(currentArguments, true)) {
            // The resource name is looked up only for the debug message.
            val resourceName = navController.context.resources.getResourceName(destinationId)
            Logger.debug(
                "Navigation target is the same as current. Ignoring navigation to " +
                        "$resourceName with targetArgs: $targetArguments"
            )

            return
        }

        navController.navigate(destinationId, targetArguments, navOptions)
    }

    // Each template parameter's value is evaluated against the global context off the main thread
    // and becomes an element keyed by the parameter's key. The link is then rendered against a
    // context holding only those elements. On TV the link is shown in a dialog, optionally with a
    // QR code URL. On other devices it opens in a Custom Tab.
    private fun openLink(
        link: OneActionNavigateExternalLink
    ) = scope.launch(Dispatchers.Main) {
        val templateElements = withContext(Dispatchers.Default) {
            link.parameters.templateParameters.map {
                ElementFactory.create(it.key, globalBindingContext.evaluate(it.value))
            }
        }
        val renderedContext = BindingContext(*templateElements.toTypedArray())

        val renderedLink = renderedContext.evaluate(link.parameters.link)

        if (context.isTv()) {
            val qrCodeUrl = try {
                // Every template element is added as a query parameter named by its rootKey.
                // Values that are not Strings are passed as null.
                link.parameters.qrCodeUrl.toHttpUrl().newBuilder().apply {
                    templateElements.forEach {
                        addQueryParameter(it.rootKey, it.dictionary as? String)
                    }
                }.build().toString()
            } catch (e: IllegalArgumentException) {
                Logger.warning("Can not use qrCodeUrl, as the qrCodeUrl was malformed: $e")
                null
            }

            val fragmentActivity = context.getActivity() as? FragmentActivity
            fragmentActivity?.showLinkDialog(renderedLink, qrCodeUrl)
        } else {
            // Uri.parse does not validate the string, so a malformed rendered link fails only when
            // the Custom Tab tries to open it.
            val uri = Uri.parse(renderedLink)
            val customTabsIntent = CustomTabsIntent.Builder().build()

            customTabsIntent.launchUrl(context, uri)
        }
    }

    // The item id and type are evaluated from templates first, and an empty id stops the action.
    // An active cast session takes priority over local playback. Otherwise, with the video player
    // enabled, the player activity is launched for a result. When a trailer finishes, the result
    // is turned into a navigation to the parent item's detail page.
    private fun play(play: OneActionPlay, bindingContext: BindingContext) {
        val itemId = bindingContext.evaluate(play.parameters.itemId)
        val itemType = bindingContext.evaluate(play.parameters.itemType)
        val searchParams = play.parameters.itemSearchParams
        val activity = context.getActivity() as? FragmentActivity

        if (itemId.isEmpty()) {
            Logger.warning("Play action itemId '${play.parameters.itemId}' resolved to empty string for: $play")
            return
        }

        // Casting needs three things at once: cast enabled in config, an activity that provides a
        // cast view model, and an active cast session. If any is missing, playback falls through
        // to the local player.
        if (
            config.hasEnabledCast()
            && activity is CastViewModelProvider
            && activity.castViewModel.isCasting()
        ) {
            activity.castViewModel.castItem(itemId, itemType, searchParams)
            return
        }

        if (config.hasEnabledVideoPlayer()) {
            scope.launch(Dispatchers.Main) {
                val intent = VideoPlayerActivity.Helper.createIntent(context, itemId, itemType, searchParams)
                // The playback result is read from the returned result's data. A null data intent
                // or unparsable extras both end at the Elvis branch, which only logs.
                requestActivityForResult
                    .launch(intent)
                    .data
                    ?.let {
                        // with() brings the helper's extension into scope for the returned Intent.
                        with(VideoPlayerActivity.Helper) { it.parsePlaybackResultExtras() }
                    }
                    ?.let { playbackResult ->
                        when {
                            playbackResult.isTrailer -> {
                                Logger.debug(
                                    "Trailer ended, opening detail page of $playbackResult"
                                )
                                // Reuses navigate with the original binding context. For example,
                                // a trailer result with subtype "details", parent id "7" and
                                // parent type "MOVIE" becomes a page navigation to alias "details"
                                // for that object, resolved and duplicate-checked like any other
                                // page navigation.
                                navigate(
                                    OneActionNavigatePage.instance(
                                        pageAlias = playbackResult.subtype,
                                        objectId = playbackResult.parentId,
                                        objectType = playbackResult.parentType,
                                    ),
                                    bindingContext
                                )
                            }
                            else -> { /* do nothing */
                            }
                        }
                    } ?: Logger.warning("PlaybackResult.data is null or 'extra_playback_result' is not present in it.")
            }

            // Logged right after the coroutine is launched, not after playback ends. For example,
            // itemType "MOVIE" and id "123" log "<scheme>:/playback/movie/123".
            val appScheme = context.getString(R.string.deeplink_appscheme)
            Logger.info("DEEPLINK: $appScheme:/playback/${itemType.lowercase(Locale.ROOT)}/$itemId")
        } else {
            Logger.warning("No player enabled in runtime config. Play action ignored.")
        }
    }

    // An itemId or entitlementTags value carried by the action takes precedence over the current
    // item's values in the binding context. Both may still end up null. This navigation calls
    // navController directly and so skips navigateSafely's same-destination check.
    private fun purchase(purchase: OneActionPurchase, bindingContext: BindingContext) {
        if (config.hasEnabledIap()) {
            val itemId = purchase.itemId
                ?: bindingContext.variables.getValueByKeyPath("item.id".resolve(bindingContext).split(".")) as? String
            val entitlementTags = purchase.entitlementTags
                ?: (bindingContext.variables.getValueByKeyPath("item.video.entitlementTags".resolve(bindingContext).split(".")) as? ArrayList<String>)
                    ?.toTypedArray()
            val bundle = IapFragmentArgs(
                itemId = itemId,
                entitlementTags = entitlementTags
            ).toBundle()
            navController.navigate(R.id.IAPFragment, bundle, navOptions)
        } else {
            Logger.warning("IAP disabled in runtime config. Purchase action ignored.")
        }
    }

    // Mirrors addToFavorites with the same offline and login checks. It removes the favorite
    // instead, and a success is tracked as favoritesRemove.
    private fun removeFromFavorites(
        favorites: OneActionRemoveFromFavorites,
        bindingContext: BindingContext
    ) {
        val fragmentActivity = context.getActivity() as? FragmentActivity

        if (fragmentActivity != null && !fragmentActivity.isOnline()) {
            fragmentActivity.showMessageDialog(
                "favorites.networkConnection.title",
                "favorites.networkConnection.message"
            )
            return
        }

        if (configRepository.getS3ConfigOrDefault().hasEnabledAccounts() && !bindingContext.isUserLoggedIn()) {
            AuthenticationActivity.start(context, "LOGIN")
            return
        }

        scope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                userRepository.removeFavorite(
                    bindingContext.evaluate(favorites.parameters.itemId),
                    bindingContext.evaluate(favorites.parameters.itemType)
                )
            }
            if (result is NetworkResult.Success) {
                analytics.track("action.favoritesRemove", bindingContext)
            }
        }
    }

    // The action's path is evaluated and split on dots. For example, "item.actions.primary"
    // becomes ["item", "actions", "primary"]. The value found there must be a map, otherwise an
    // empty map stands in and the action stops with a warning. The map is serialized to JSON and
    // decoded as a OneAction, then re-dispatched through handleAction.
    private fun performItemAction(action: OneActionItemAction, bindingContext: BindingContext) {
        val path = action.parameters.path
        val jsonOneAction = bindingContext.variables
            .getValueByKeyPath(path.resolve(bindingContext).split(".")) as? Map<*, *> ?: emptyMap<String, Any>()

        if (jsonOneAction.isEmpty()) {
            Logger.warning("Can not find ItemAction's path ( $path ) in the bindingContext.")
            return
        }

        try {
            val jsonObject = JSONObject(jsonOneAction).toString()
            // A decoded OneActionItemAction is refused, because it could point back to a path that
            // yields itself and loop through handleAction without end.
            when (val oneAction = PageResponseParser.json.decodeFromString(OneAction.serializer(), jsonObject)) {
                is OneActionItemAction -> {
                    Logger.warning("Stop processing OneActionItemAction as it may cause infinite recursion")
                }
                else -> {
                    Logger.info("Processing OneActionItemAction: $oneAction")
                    handleAction(oneAction)
                }
            }
        } catch (e: Exception) {
            Logger.error(e, "Can not parse ItemAction: $jsonOneAction")
        }
    }

    // Only the query from the action is passed on. Because this goes through navigateSafely,
    // repeating the same query while already on the search screen does nothing.
    private fun search(search: OneActionSearch) {
        if (config.hasEnabledSearch()) {
            navigateSafely(
                navController,
                R.id.searchFragment,
                SearchFragmentArgs(search.params.query).toBundle(),
                navOptions
            )
        } else {
            Logger.warning("Search is disabled in runtime config. Search action ignored.")
        }
    }

    private fun share(share: OneActionShare, bindingContext: BindingContext) {
        // linkAlias wins over link whenever it is non-null.
        val longUrl = share.parameters.linkAlias ?: share.parameters.link
        val referencesShare =
            (bindingContext.variables.getValueByKeyPath("item".resolve(bindingContext).split(".")) as? ContentItem)
                ?.refsShare

        val url =
            if (!referencesShare.isNullOrEmpty()) {
                bindingContext.evaluate(referencesShare)
            } else if (!longUrl.isNullOrEmpty()) {
                bindingContext.evaluate(longUrl, longUrl)
            } else {
                val webHost = context.getString(R.string.deeplink_webhost)
                Uri.Builder().scheme("https").authority(webHost)
                    .appendEncodedPath(bindingContext.evaluate("details/{{item.subtype | downcase}}/{{item.type | downcase}}/{{item.id}}"))
                    .build()
            }

        // url is a String in the first two cases and a Uri in the fallback case, and it is stored
        // as given.
        val newBindingContext = bindingContext.plusElement(ElementFactory.create("url", url))

        val message = newBindingContext.translate("share.socialShare")
        val title = newBindingContext.translate("share.socialSelector")

        context.startActivity(
            ShareIntentFactory.createShareIntent(message).createChooserIntent(title)
        )

        // Tracked after the chooser is started, with the context that includes the url element.
        analytics.track("action.share", newBindingContext)
    }

    companion object {

        /**
         * Creates the fragment corresponding to the navigation target of the action,
         * or `null` if the target can't be resolved to a fragment destination.
         */
        fun OneActionNavigate.createFragment(
            context: Context,
            navController: NavController,
            configRepository: ConfigRepository,
            epgRepository: EpgRepository,
            bindingContext: BindingContext = globalBindingContext
        ): Fragment? {
            // Returns null when the action does not resolve or the destination is not in the
            // graph. It also returns null when the node is not a fragment destination, such as an
            // activity or dialog node.
            val navigationTarget = resolveDestination(
                context,
                configRepository,
                epgRepository,
                bindingContext
            )
                ?: return null

            val navigationNode =
                navController.graph.findNode(navigationTarget.first)

            val actionFragmentNavigator = navigationNode as? FragmentNavigator.Destination
                ?: return null

            // The fragment class is instantiated by reflection, so it needs an accessible
            // no-argument constructor. Reflection exceptions are not caught here. The resolved
            // bundle becomes the fragment's arguments.
            val fragment =
                Class.forName(actionFragmentNavigator.className).newInstance() as Fragment
            fragment.arguments = navigationTarget.second
            return fragment
        }

        /**
         * Resolve targetId and arguments for the navigation target, or `null` if unsupported or disabled.
         */
        fun OneActionNavigate.resolveDestination(
            context: Context,
            configRepository: ConfigRepository,
            epgRepository: EpgRepository,
            bindingContext: BindingContext = globalBindingContext
        ) = when (this) {
            is OneActionNavigateInternal -> {
                // Only internal and page navigations resolve, and any other action type yields
                // null. LOGIN, REGISTER and SECOND_SCREEN_LOGIN have no branch here, because
                // navigate intercepts them earlier. Called directly, for example through
                // createFragment, they fall to the final else and give null.
                val config = configRepository.getS3ConfigOrDefault()
                val destination = parameters.destination

                // Each feature destination resolves only while its feature is enabled in the
                // freshly read config. MORE and TERMS_AND_CONDITIONS always resolve.
                when {
                    // Downloads counts as enabled if any single offline feature entry is enabled.
                    destination == "DOWNLOADS" && config.features.offline.any { it.enabled } ->
                        R.id.downloadsFragment to Bundle()

                    destination == "SEARCH" && config.hasEnabledSearch() ->
                        R.id.searchFragment to SearchFragmentArgs().toBundle()

                    destination == "IAP" && config.hasEnabledIap() ->
                        R.id.IAPFragment to Bundle()

                    destination == "MORE" ->
                        R.id.moreFragment to Bundle()

                    destination == "TERMS_AND_CONDITIONS" ->
                        R.id.legalTermsAndConditions to Bundle()

                    destination == "WATCH_HISTORY" && config.hasEnabledWatchHistory() ->
                        R.id.userAssetsFragment to UserAssetsFragmentArgs(UserAssetsType.WATCH_HISTORY).toBundle()

                    destination == "FAVORITES" && config.hasEnabledFavorites() ->
                        R.id.userAssetsFragment to UserAssetsFragmentArgs(UserAssetsType.FAVORITES).toBundle()

                    destination == "DIAGNOSTIC" -> null // unsupported action, ignore
                    destination == "DIAGNOSTIC_UI_TEST" -> null // unsupported action, ignore
                    destination == "DIAGNOSTIC_PLATFORM_DETAILS" -> null // unsupported action, ignore

                    // On TV or tablet the choice depends on the cached channel list. Exactly one
                    // channel opens that channel's details directly. Zero channels or several
                    // channels open the EPG overview. Phones always get the program list.
                    destination == "PROGRAM_LIST" && config.hasProgramListSchedule() -> {
                        if (context.isTv() || context.isTablet()) {
                            val channels = epgRepository.getCachedChannels()
                            when (channels.size) {
                                1 -> R.id.epgDetailsFragment to EpgDetailsFragmentArgs(
                                    channels.last().id
                                ).toBundle()
                                else -> R.id.epgFragment to Bundle()
                            }
                        } else {
                            R.id.programListFragment to Bundle()
                        }
                    }
                    else -> null
                }
            }
            is OneActionNavigatePage -> {
                // The alias is evaluated and looked up in the config's page map. For example,
                // "HOME" maps to whatever page id is configured for it. Only when the alias has no
                // entry is the evaluated raw pageId used.
                val screenAlias = bindingContext.evaluate(parameters.pageAlias)
                // Under normal conditions, the screenAlias is resolved to an id, however the
                //  fallback to the raw id as navigation target is still kept as a backup:
                val resolvedPageId = configRepository.getConfigOrDefault().pages[screenAlias]
                    ?: bindingContext.evaluate(parameters.pageId)

                // objectId and objectType stay null when there is no navigationContext. A missing
                // id or type field is evaluated from an empty template.
                val objectId = parameters.navigationContext
                    ?.let { bindingContext.evaluate(it.objectId ?: "") }
                val objectType = parameters.navigationContext
                    ?.let { bindingContext.evaluate(it.objectType ?: "") }
                val navigationObjectSearchParams = parameters.navigationContext?.objectSearchParams
                // The current item from the binding context is passed as the page's content item
                // only when no navigation context is given or its id or type evaluated to empty.
                // Otherwise it stays null.
                val navigationContentItem = if (
                    parameters.navigationContext == null
                    || objectId == ""
                    || objectType == ""
                ) {
                    (bindingContext.variables.getValueByKeyPath("item".resolve(bindingContext).split("."))
                            as? ContentItem)
                } else {
                    null
                }

                when {
                    // A page id that resolved to empty gives null, which navigate turns into the
                    // missing-page dialog.
                    resolvedPageId.isEmpty() -> null
                    else -> R.id.pageFragment to PageFragmentArgs(
                        pageId = resolvedPageId,
                        itemId = objectId,
                        itemType = objectType,
                        itemSearchParams = navigationObjectSearchParams,
                        contentItem = navigationContentItem
                    ).toBundle()
                }
            }
            else -> null
        }
    }

    // Holds the dependencies that are shared by every listener it builds. A new EpgRepository is
    // fetched from the provider on each create, while context, NavController and the
    // activity-result helper come from the caller.
    class NavigationListenerFactory(
        private val analytics: OneAnalytics,
        private val authRepository: AuthRepository,
        private val configRepository: ConfigRepository,
        private val userDataStore: UserDataStore,
        private val userRepository: UserRepository,
        private val epgRepositoryProvider: Provider<EpgRepository>,
    ) {
        fun create(
            context: Context,
            navController: NavController,
            requestActivityForResult: ActivityResultHelper
        ): NavigationListener = NavigationListener(
            context = context,
            configRepository = configRepository,
            epgRepository = epgRepositoryProvider.get(),
            navController = navController,
            analytics = analytics,
            authRepository = authRepository,
            userDataStore = userDataStore,
            userRepository = userRepository,
            requestActivityForResult = requestActivityForResult,
        )
    }
}
