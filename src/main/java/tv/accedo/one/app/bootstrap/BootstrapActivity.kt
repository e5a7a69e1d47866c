/*
 * Runs the app's boot sequence and then hosts its main navigation. A view model publishes boot
 * states, and this activity turns each one into the splash, a blocking dialog, a legal or consent
 * prompt, a permission request or the personalisation prompt. Message dialogs carry tags that
 * onAttachFragment reads to wire exit or store-update behaviour. Once a boot-completed state
 * arrives, setupMain builds navigation through the injected controller and rebuilds the navigation
 * listener on every tab selection. handleIntent waits until that listener exists before it routes
 * deep links, and handleAction either selects a matching tab or routes through the listener.
 */
package tv.accedo.one.app.bootstrap

import actions.ButtonActions.ActionListener
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.Fragment
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import bootstrap.BootstrapActivityBase
import tk.ElementFactory
import app.cast.CastMenuProvider as CastMenu
import app.cast.CastViewModelProvider
import com.farmjournalradio.my.farm.radio.R
import app.databinding.BootstrapActivityBinding
import app.userdata.PreferencesDataStore
import app.userdata.UserDataStore
import deeplink.DeeplinkResolver
import app.extensions.ViewUtils
import app.extensions.dpToPx
import app.extensions.findMenuItem
import app.extensions.findMenuItemByDestination as findMenuItemByType
import app.extensions.getColorCompat
import app.extensions.getValueByKeyPath
import app.extensions.hasMenus
import app.extensions.openUri
import app.extensions.iconNameWithStyle as toIcon
import app.extensions.stringToColorHash as toIntId
import app.extensions.topChildFragmentManager
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import logging.Logger
import app.navigation.NavigationListener
import app.navigation.TopNavigationScroller
import app.navigation.isUnauthenticatedHomeItem
import app.repository.ConfigRepository
import app.repository.EpgRepository
import app.api.NetworkResult
import store.StoreUtils
import tv.accedo.one.app.OneApplication
import tv.accedo.one.app.cast.CastViewModel
import tv.accedo.one.app.cast.ExpandedControlsActivity
import tv.accedo.one.app.dialogs.OneDialogFragment
import tv.accedo.one.app.dialogs.OneLegalDialogFragment
import tv.accedo.one.app.iap.IAPValidationService
import tv.accedo.one.app.iap.IAPValidationServiceBroadcastReceiver
import tv.accedo.one.app.navigation.views.BottomNavigationController
import tv.accedo.one.app.navigation.views.OneNavigationView
import tv.accedo.one.app.navigation.views.OneTopNavigationView
import tv.accedo.one.app.page.PageFragment
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement as elements
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.OneActionNavigate
import tv.accedo.one.core.model.OneActionNavigateInternal
import tv.accedo.one.core.model.components.NavBar
import tv.accedo.one.core.model.config.Style
import tv.accedo.one.core.network.NetworkErrorCodes
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin
import tv.accedo.one.core.plugins.interfaces.DownloadManager
import app.ui.extensions.WindowBarColors.applyOpaqueBarColors
import app.ui.extensions.applyScreenOrientation
import app.ui.extensions.dismissSplash
import app.ui.extensions.hideSplash
import app.ui.extensions.isSplashVisible
import app.ui.extensions.showMessageDialog
import app.ui.extensions.showPersonalisationDialog
import app.ui.extensions.showResourceDialog as showResourceError
import app.ui.extensions.showSplash

/**
 * Acts as the cast view model provider and as the button action listener. Its navigation fields
 * stay empty until setupMain runs after a boot-completed state.
 */
class BootstrapActivity : BootstrapActivityBase(), CastViewModelProvider, ActionListener {
    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var userDataStore: UserDataStore

    @Inject
    lateinit var preferences: PreferencesDataStore

    @Inject
    lateinit var deeplinkResolver: DeeplinkResolver

    /**
     * Owns the navigation view setup and its saved state. It also exposes the selected item,
     * destination and destination id live data that setupMain observes.
     */
    @Inject
    lateinit var oneNavigationViewManager: BottomNavigationController

    @Inject
    lateinit var navigationListenerFactory: NavigationListener.NavigationListenerFactory

    /**
     * These providers defer getting the download manager until setupMain and the EPG repository
     * until handleAction resolves a destination.
     */
    @Inject
    lateinit var downloadManagerProvider: Provider<DownloadManager>

    @Inject
    lateinit var epgRepositoryProvider: Provider<EpgRepository>

    private val viewModel: BootstrapViewModel by viewModels()

    /**
     * Stays null until the first selected-item change in setupMain builds it. handleIntent polls
     * this field, and handleAction drops routing while it is null.
     */
    private var navigator: NavigationListener? = null

    /**
     * Created only on tablets in setupMain. Elsewhere it stays null, so `isMenuFocused() == false`
     * is never true in onBackPressed and back falls through.
     */
    private var bottomNavigation: TopNavigationScroller? = null

    /**
     * Holds the last auth state seen, so the auth flow observer in setupMain rebuilds navigation
     * only when the value actually differs.
     */
    private var authState: AuthState? = null

    /**
     * Starts as a default Style. setupMain replaces it with the config's menu style, and later
     * with any different style found in the binding elements. setupNavigation always applies the
     * current one.
     */
    private var menuStyle: Style = Style()

    override val castViewModel: CastViewModel by viewModels()

    /**
     * Built lazily on first use. The splash dismiss callback, the selected-item observer and the
     * cast results all share this one instance.
     */
    val castMenu: CastMenu by lazy { CastMenu(this, castViewModel) }

    /** Creates view binding. */
    private val binding: BootstrapActivityBinding by lazy {
        BootstrapActivityBinding.inflate(this.layoutInflater)
    }

    /**
     * Registered as a field initializer, because activity result launchers must be registered
     * before the activity is started. The granted flag is passed back to the view model.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            viewModel.onPermissionResult(granted)
        }

    /**
     * Uses a hard cast, so a layout whose navigation view is of another type throws
     * ClassCastException on first access.
     */
    private val BootstrapActivityBinding.navigationView: OneNavigationView
        get() = navigation as OneNavigationView

    /**
     * Wires callbacks on dialogs as the fragment manager attaches them. Message dialogs are
     * matched by tag: TAG_EXIT_APP closes the activity on dismiss, and TAG_FORCE_UPDATE opens the
     * store page and then closes. Untagged dialogs and other tags get no listener.
     */
    override fun onAttachFragment(fragment: Fragment) {
        when (fragment) {
            is OneDialogFragment -> {
                fragment.tag?.let { tag ->
                    when (tag) {
                        "TAG_EXIT_APP" -> {
                            fragment.setDismissListener {
                                Logger.info("Forced application exit.")
                                finish()
                            }
                        }

                        "TAG_FORCE_UPDATE" -> {
                            fragment.setDismissListener {
                                // The store page is opened before finish, so the outgoing intent
                                // starts while this activity is still alive.
                                this@BootstrapActivity.openUri(StoreUtils.getStoreUri(this@BootstrapActivity))
                                finish()
                            }
                        }
                    }
                }
            }

            is OneLegalDialogFragment -> {
                // Accepting the legal dialog lets the view model continue the boot flow, while
                // cancelling it closes the activity.
                fragment.setOnAcceptListener {
                    viewModel.onLegalAccepted()
                }

                fragment.setOnCancelListener {
                    finish()
                }
            }

            is PersonalisationDialogFragment -> {
                // Dismissing the personalisation prompt reports back to the view model, which
                // decides the next boot state.
                fragment.setDismissListener {
                    viewModel.onPersonalisationDismissed()
                }
            }
        }
    }

    /**
     * The checks run in order. On a non-TV device with terms not yet accepted, back closes the
     * activity. If the tablet scroller exists and its menu is not focused, back moves focus to the
     * menu instead. Otherwise the default handling runs.
     */
    override fun onBackPressed() {
        if (!viewModel.isTermsAccepted && !ViewUtils.isTv(this)) {
            finish()
        } else if (bottomNavigation?.isMenuFocused() == false) {
            bottomNavigation?.requestMenuFocus()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen is called before super.onCreate, as the splash screen library
        // expects.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // Pairs with saveState in onSaveInstanceState. On a first launch the bundle is null.
        oneNavigationViewManager.restoreState(savedInstanceState)
        window.applyOpaqueBarColors()
        binding.loadingSpinner?.applyColors(true)
        setContentView(binding.root)
        // Once the splash view goes away, the cast introductory overlay gets a chance to show.
        binding.splashView.onDismiss = {
            castMenu.showCastOverlay()
        }
        // Observation of boot states starts here; nothing in the main screen is built until a
        // boot-completed state arrives.
        setupStateListeners()
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A deep link that arrives while the activity is running sets deepLinkReceived on the app
        // binding element and rebuilds navigation before routing.
        if (deeplinkResolver.isDeeplink(intent)) {
            elements.addElement(ElementFactory.create(
                rootKey = "app",
                mapOf(
                    "deepLinkReceived" to true
                )
            ))

            setupNavigation()
        }
        // Every new intent, deep link or not, goes through handleIntent, which first waits for the
        // navigation listener.
        handleIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        oneNavigationViewManager.saveState(outState)
    }

    override fun showError(errorResource: NetworkResult.Error<*>) {
        showResourceError(configRepository, errorResource)
    }

    /**
     * If a menu item carries exactly this action, its tab is selected and nothing else happens.
     * Otherwise a navigate action is resolved to a destination. When that resolves and a MORE item
     * exists, the MORE tab is selected and reset to its start page before the navigator opens the
     * screen on top.
     */
    override fun handleAction(oneAction: OneAction, bindingContext: BindingContext) {
        val item = configRepository.getMenuOrDefault().findMenuItem(this) { it.action == oneAction }
        if (item != null) {
            // Menu item ids are strings, and toIntId turns them into the integer ids the
            // navigation view uses. Each selection call in this activity uses the same conversion.
            binding.navigationView.setSelectedItemId(item.id.toIntId())
        } else {
            val destination = (oneAction as? OneActionNavigate)?.let { navigate ->
                with(NavigationListener) {
                    // The with block brings NavigationListener's scope in so resolveDestination
                    // can be called on the action. Non-navigate actions give a null destination
                    // and skip the MORE reset.
                    navigate.resolveDestination(
                        this@BootstrapActivity,
                        configRepository,
                        epgRepositoryProvider.get()
                    )
                }
            }
            val moreItem = configRepository.getMenuOrDefault().findMenuItemByType(this, "MORE")
            if (destination != null && moreItem != null) {
                binding.navigationView.setSelectedItemId(moreItem.id.toIntId())
                val navHostFragment =
                    oneNavigationViewManager.findNavHostFragmentForMenuItem(supportFragmentManager, moreItem)
                // The first child of the nav host is captured before popping, so its nested back
                // stack can still be cleared afterwards.
                val currentFragment = navHostFragment?.childFragmentManager?.fragments?.firstOrNull()
                // Return the "more" tab to its start destination before navigating
                navHostFragment?.navController?.let { navController ->
                    navController.popBackStack(navController.graph.startDestinationId, false)
                }
                // Immediately pops the top nested child stack, so a screen opened inside the MORE
                // page does not remain above the start page.
                currentFragment?.childFragmentManager?.topChildFragmentManager()?.popBackStackImmediate()
            }
            navigator?.handleAction(oneAction)
        }
    }

    /**
     * Runs in lifecycleScope, so the wait is cancelled when the activity is destroyed. After the
     * resolver reports a target, the activity intent is cleared. The next call from the
     * selected-item observer therefore passes null instead of this same link, and the splash is
     * dismissed with no delay.
     */
    private fun handleIntent(intent: Intent?): Job = lifecycleScope.launch {
        waitForNavigationListenerAvailability()
        deeplinkResolver.handleIntent(intent) { actionTarget ->
            val item = configRepository.getMenuOrDefault().findMenuItem(this@BootstrapActivity) {
                it.action == actionTarget
            }
            // If the target's tab is already selected, the id comparison below skips the
            // navigator. A menu item's action therefore switches tabs, while anything else opens
            // in the current tab.
            if (item != null) {
                binding.navigationView.setSelectedItemId(item.id.toIntId())
            }
            // When the menu lacks the item or did not switch to its tab, the screen opens in the
            // shown tab.
            if (item == null || oneNavigationViewManager.selectedItemLiveData.value?.menuItem?.id != item.id) {
                navigator?.handleAction(actionTarget)
            }
            setIntent(null)
            dismissSplash(0L)
        }
    }

    /** Suspends until the navigation listener has been created. */
    private suspend fun waitForNavigationListenerAvailability(
        maxWaitingTimeMillis: Long = Long.MAX_VALUE
    ): Unit = withTimeout(maxWaitingTimeMillis) {
        // Polls every 10 ms. With the default Long.MAX_VALUE limit it never times out in practice.
        // A smaller limit makes withTimeout throw TimeoutCancellationException, which cancels the
        // calling job.
        while (navigator == null) {
            delay(10L)
        }
    }

    /**
     * Every observer here is bound to this activity's lifecycle. It receives values only while the
     * activity is started and is removed when the activity is destroyed.
     */
    private fun setupStateListeners() {
        OneApplication.readyState.observe(this) { isOnline ->
            if (isOnline) {
                // The application-wide ready flag is forwarded as connect and disconnect events,
                // letting the view model react to connectivity during boot.
                viewModel.onConnected()
            } else {
                viewModel.onDisconnected()
            }
        }

        viewModel.config.observe(this) { config ->
            window.applyOpaqueBarColors()
            applyScreenOrientation(config.general.screenOrientation)
            binding.loadingSpinner?.applyColors(true)
            val noInternetBanner = binding.noInternetBanner
            val isTermsAccepted = viewModel.isTermsAccepted
            // While terms are not accepted, the banner sits at 200 dp elevation with an overlay;
            // once they are accepted it sits at 50 dp with none. Both values are recomputed only
            // when config emits.
            noInternetBanner.elevation = dpToPx(if (isTermsAccepted) 50 else 200).toFloat()
            noInternetBanner.shouldShowOverlay = !isTermsAccepted
        }

        viewModel.progress.observe(this) { progress ->
            binding.splashView.progressBar.progress = progress
        }

        viewModel.state.observe(this) { state ->
            when (state) {
                // LOADING shows the splash. Every completed or error state below replaces it with
                // a dialog or with the main screen.
                BootstrapViewModel.State.LOADING -> showSplash()

                // Config fetch failure and geo blocking share one resource error dialog. When the
                // view model holds no error, an empty Error is shown, and the exit tag makes
                // dismissal close the app.
                BootstrapViewModel.State.CONFIG_FETCH_ERROR,
                BootstrapViewModel.State.GEO_BLOCKED -> showResourceError(
                    configRepository,
                    viewModel.configError ?: NetworkResult.Error<Any?>(),
                    "TAG_EXIT_APP"
                )

                BootstrapViewModel.State.DEVICE_ROOTED_ERROR -> showMessageDialog(
                    "app.integrity.title",
                    "app.integrity.message",
                    "button.dismiss",
                    tag = "TAG_EXIT_APP"
                )

                // Update-required and expired-license both use the force-update tag, so dismissing
                // either one opens the store page and closes the activity.
                BootstrapViewModel.State.UPDATE_REQUIRED_ERROR -> showMessageDialog(
                    "app.update.title",
                    "app.update.message",
                    "app.update.button",
                    "update_required".toIcon(),
                    "TAG_FORCE_UPDATE"
                )

                // The maintenance message comes from the S3 config's keyStatusMessage rather than
                // from a literal like the other dialogs.
                BootstrapViewModel.State.MAINTENANCE_MODE_ERROR -> showMessageDialog(
                    "app.maintenance.title",
                    configRepository.getS3ConfigOrDefault().app.keyStatusMessage,
                    iconName = "maintenance".toIcon(),
                    tag = "TAG_EXIT_APP"
                )

                BootstrapViewModel.State.APPSTORE_LICENSE_EXPIRED_ERROR -> showMessageDialog(
                    "app.license.verification.error.title",
                    "app.license.verification.invalid.message",
                    "app.update.button",
                    "update_required".toIcon(),
                    "TAG_FORCE_UPDATE"
                )

                BootstrapViewModel.State.APPSTORE_LICENSE_VALIDATION_ERROR -> showMessageDialog(
                    "app.license.verification.error.title",
                    "app.license.verification.error.message",
                    "button.dismiss",
                    tag = "TAG_EXIT_APP"
                )

                // The legal dialog is shown with no tag; its accept and cancel callbacks come from
                // onAttachFragment.
                BootstrapViewModel.State.TERMS_NOT_ACCEPTED ->
                    OneLegalDialogFragment.newInstance("CONFIRM").show(supportFragmentManager, null)

                BootstrapViewModel.State.CONSENT_REQUIRED -> {
                    // The request runs inside lifecycleScope. With no consent plugin, nothing is
                    // requested. CONFIRM continues boot, CANCEL closes the activity, ERROR shows a
                    // default dialog tagged to exit, and other actions are ignored.
                    lifecycleScope.launch {
                        viewModel.consentPlugin?.requestConsent(this@BootstrapActivity) { action, _ ->
                            when (action) {
                                ConsentManagementPlugin.Action.CONFIRM -> viewModel.onConsentConfirmed()
                                ConsentManagementPlugin.Action.CANCEL -> finish()
                                ConsentManagementPlugin.Action.ERROR -> showMessageDialog(tag = "TAG_EXIT_APP")
                                else -> {}
                            }
                        }
                    }
                }

                // The result arrives in the permissionLauncher callback, which hands it to the
                // view model.
                BootstrapViewModel.State.NOTIFICATION_PERMISSION_RECOMMENDED ->
                    permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")

                BootstrapViewModel.State.PREFERENCES_PROMPT ->
                    showPersonalisationDialog(PersonalisationDialogFragment.UiMode.SEQUENCE)

                // A warm boot drops the splash at once. A cold boot leaves it up, and the
                // selected-item observer in setupMain hides it when the first page is ready.
                BootstrapViewModel.State.WARM_BOOT_COMPLETED -> {
                    dismissSplash(0L)
                    setupMain()
                }

                BootstrapViewModel.State.COLD_BOOT_COMPLETED -> setupMain()

                else -> {}
            }
        }
    }

    /**
     * Runs on either boot-completed state. It applies the config styles and sets up navigation
     * when the menu has entries for this device type. It then registers the auth and selection
     * observers, starts IAP validation and handles cast and download errors.
     */
    private fun setupMain() {
        if (deeplinkResolver.isDeeplink(intent)) {
            elements.addElement(ElementFactory.create(
                rootKey = "app",
                mapOf(
                    "deepLinkReceived" to true
                )
            ))
        }
        binding.container.setBackgroundColor(getColorCompat(R.color.pageBackground))

        // menuStyle is set before setupNavigation so that applyStyle uses the config style rather
        // than the default one.
        menuStyle = configRepository.getConfigOrDefault().menus.style

        if (configRepository.getMenuOrDefault().hasMenus(ViewUtils.deviceType(application))) {
            setupNavigation()
            // Each binding-context update may carry a new menu style, for example one pushed by a
            // page; only a style that differs from the current one is applied.
            elements.liveData.observe(this@BootstrapActivity) { context: BindingContext ->
                val stylePath = if ("menus.style".contains("{{")) {
                    context.evaluate("menus.style")
                } else {
                    "menus.style"
                }
                // The style is found by walking the binding variables along the dot-split path,
                // here menus then style. A value that is not a Style is ignored.
                val style = context.variables.getValueByKeyPath(stylePath.split(".")) as? Style
                if (style != null && style != menuStyle) {
                    menuStyle = style
                    binding.navigationView.applyStyle(menuStyle)
                }
            }
        } else {
            // With no menus for this device, navigation is never set up. The untagged error dialog
            // gets no dismiss listener from onAttachFragment.
            showMessageDialog(titleKey = "error.generic.title", messageKey = "error.generic.message")
        }

        // The current state is read first, so a first flow emission with the same value does not
        // rebuild navigation. Each later, different state reruns setupNavigation.
        authState = userDataStore.getAuthState()
        userDataStore.authStateFlow.asLiveData().observe(this) { state ->
            if (authState != state) {
                authState = state
                setupNavigation()
            }
        }

        oneNavigationViewManager.selectedItemLiveData.observe(this) {
            // The unauthenticated home page, the one item of a collapsed menu, hides the bottom
            // navigation and the cast menu; every other item shows them again.
            if (it != null && it.isUnauthenticatedHomeItem(configRepository)) {
                bottomNavigation?.detach()
                binding.navigation.visibility = View.GONE
                castMenu.hide()
            } else {
                castMenu.show()
                binding.navigation.visibility = View.VISIBLE
                bottomNavigation?.attach()
            }
            // A new listener is built on every selection from the destination nav controller. If
            // that controller is null, navigator becomes null and handleAction drops routing until
            // the next selection.
            navigator = oneNavigationViewManager.destinationLiveData.value?.let { navController ->
                navigationListenerFactory.create(
                    this@BootstrapActivity,
                    navController,
                    requestActivityForResult
                )
            }
            // Called on every selection. The first call after the listener exists routes any
            // pending deep link.
            handleIntent(intent)

            // hide splash after navigation listener is ready
            if (isSplashVisible) {
                // For a page destination, the splash stays until the first page fragment reports
                // READY or ERROR. If that fragment is missing or is not a PageFragment, the splash
                // hides at once. Non-page destinations dismiss the splash with no delay.
                if (it != null && it.isPageDestination) {
                    val fragment =
                        oneNavigationViewManager.findNavHostFragment(supportFragmentManager, it)
                    val pageFragment =
                        fragment?.childFragmentManager?.fragments?.firstOrNull() as? PageFragment
                    pageFragment?.status?.observe(this) { status ->
                        if (isSplashVisible && (status == PageFragment.Companion.PageStatus.ERROR || status == PageFragment.Companion.PageStatus.READY)) {
                            hideSplash()
                        }
                    } ?: hideSplash()
                } else {
                    dismissSplash(0L)
                }
            }

            // Outside page destinations the global menu and nav bar styles are reset
            if (it == null || !it.isPageDestination) {
                elements.addElement(ElementFactory.create(
                    "menus",
                    mapOf(
                        "style" to (configRepository.getConfigOrDefault().menus.style)
                    )
                ))
                // The nav bar style element carries only the background from the config's
                // navigation bar style.
                elements.addElement(ElementFactory.create(
                    "navBar",
                    mapOf(
                        "style" to (NavBar.NavBarStyle(
                            configRepository.getConfigOrDefault().navigationBar.style.background
                        ))
                    )
                ))
            }
        }

        oneNavigationViewManager.destinationIdLiveData.observe(this) {
            // The no-internet banner is disabled only on the downloads screen; any other
            // destination, or none at all, enables it.
            binding.noInternetBanner.isEnabled = it == null || it != R.id.downloadsFragment
        }

        // Only tablets get the top navigation scroller. The as? cast leaves topNavigationView null
        // if the navigation view is another type.
        if (ViewUtils.isTablet(this)) {
            bottomNavigation = TopNavigationScroller(
                this@BootstrapActivity,
                configRepository.getS3ConfigOrDefault().menu.tv
            ).also {
                it.topNavigationView = binding.navigationView as? OneTopNavigationView
            }
            // The mapper forces the navigation to GONE while the unauthenticated home page is
            // selected, even if the scroller asks for it to be visible.
            bottomNavigation?.visibilityMapper = { visibility ->
                val selected = oneNavigationViewManager.selectedItemLiveData.value
                if (selected != null && selected.isUnauthenticatedHomeItem(configRepository)) {
                    View.GONE
                } else {
                    visibility
                }
            }
            // The visibility mapper is set before attach, so it is already in place for the first
            // visibility change.
            bottomNavigation?.attach()
        }

        // The receiver gets whether the user has any subscriptions, and the validation service is
        // started right after it.
        IAPValidationServiceBroadcastReceiver(
            this,
            userDataStore.subscriptions.isNotEmpty()
        )
        IAPValidationService.start(this)

        // Cast setup runs only when cast is available. The spinner is shown while a descriptor is
        // fetching or remote media is loading, and loaded remote media opens the expanded
        // controls.
        if (castViewModel.isCastAvailable) {
            castViewModel.initCast()
            castViewModel.castResult.observe(this) { castResult ->
                when (castResult) {
                    is CastViewModel.CastResult.Failure -> {
                        showResourceError(configRepository, castResult.error)

                        binding.loadingSpinner?.visibility = View.GONE
                    }

                    is CastViewModel.CastResult.StateChange -> {
                        when (castResult.state) {
                            CastViewModel.CastResult.State.SHOW_INTRODUCTORY_OVERLAY -> {
                                castMenu.showCastOverlay()
                            }

                            CastViewModel.CastResult.State.PLAYBACK_DESCRIPTOR_FETCHING,
                            CastViewModel.CastResult.State.REMOTE_MEDIA_LOADING,
                                -> {
                                binding.loadingSpinner?.visibility = View.VISIBLE
                            }

                            CastViewModel.CastResult.State.PLAYBACK_DESCRIPTOR_FETCHED -> {
                                binding.loadingSpinner?.visibility = View.GONE
                            }

                            CastViewModel.CastResult.State.REMOTE_MEDIA_LOADED -> {
                                binding.loadingSpinner?.visibility = View.GONE
                                startActivity(
                                    Intent(
                                        this@BootstrapActivity,
                                        ExpandedControlsActivity::class.java
                                    )
                                )
                            }

                            else -> {}
                        }
                    }

                    else -> {}
                }
            }
        }

        // Opens downloads when no menu item has been selected yet
        if (
            oneNavigationViewManager.selectedItemLiveData.value == null
            && ViewUtils.isTv(this).not()
            && viewModel.isTermsAccepted
        ) {
            // This goes through handleAction, so a menu item carrying the downloads action is
            // selected as a tab; otherwise the MORE route is used. On TV, or before terms are
            // accepted, nothing is opened.
            handleAction(OneActionNavigateInternal.instance("DOWNLOADS"))
        }

        // Shows a banner for failed downloads
        downloadManagerProvider.get()?.latestErrorEvent?.observe(this) { event ->
            if (event == null || event.isHandled) return@observe

            // Each unhandled event starts a coroutine that waits for the splash to go away. If the
            // splash is still visible after 5000 ms, withTimeout throws and the coroutine ends, so
            // nothing is shown and the event stays unhandled.
            lifecycleScope.launch {
                // Waits up to 5 seconds for the splash screen to go away
                withTimeout(5000L) {
                    while (binding.splashView.isVisible()) {
                        delay(50L)
                    }
                }

                // Entitlement errors get the full resource error dialog. Any other code shows a
                // 5-second banner whose translated message is built from the event payload.
                when (event.error.code) {
                    NetworkErrorCodes.ENTITLEMENT_REQUIRED -> showResourceError(configRepository, event.error)
                    else -> {
                        binding.banner?.showException(
                            ElementFactory.createContext(event.payload)
                                .translate("downloads.error.message"),
                            false,
                            true,
                            5000L
                        )
                    }
                }

                // The event is marked handled only after it is shown, so a re-delivered event is
                // then skipped by the isHandled check.
                event.isHandled = true
            }

        }
    }

    /**
     * Called from setupMain, on auth changes and on deep-link intents, so the controller is set up
     * again each time with the current menu style.
     */
    private fun setupNavigation() {
        binding.navigationView.applyStyle(menuStyle)
        oneNavigationViewManager.setup(
            viewModel,
            binding.navigationView,
            supportFragmentManager,
            R.id.nav_host_container,
            R.navigation.navigation
        )
    }

    companion object
}
