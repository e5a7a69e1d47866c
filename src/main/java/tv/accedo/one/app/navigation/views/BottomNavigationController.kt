/*
 * Builds the tab list from the config menu and keeps one OneNavHostFragment per tab with a
 * destination in a shared container, switching tabs by showing one host and hiding the others so
 * each tab keeps its navigation state. setup filters menu items by visibility, picks a start item,
 * installs or reuses hosts by item key, then wires a selection listener into the view and a back
 * stack listener into the FragmentManager. restoreState must run before setup for a saved
 * selection to count, because setup consumes and resets it. A tab switch hides the start host,
 * shows the chosen one and records a back stack entry named after the start item, so popping that
 * entry brings the start tab back, which syncSelectedItem then mirrors in the view. selectedItem
 * keeps the start item while the LiveData fields publish the shown item, its NavController and its
 * current destination id.
 */
package tv.accedo.one.app.navigation.views

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.backstack.BackStackChangedListener
import base.RequestActivityResultOwner as ActivityResultAware
import tk.ConditionEvaluator
import app.extensions.findActivity
import app.extensions.getDeviceType as getFormFactor
import app.extensions.getMenuListForFormFactor
import app.extensions.getPrimaryMenu
import app.extensions.getSecondaryMenu
import app.extensions.hasEnabledTveAccount
import app.extensions.isTablet
import app.extensions.popAllBackStack
import app.extensions.stringToColorHash
import logging.Logger
import app.navigation.NavigationItem
import app.navigation.NavigationListener
import app.navigation.NavigationListener.Companion.resolveDestination
import app.navigation.applyDefaultAnimations
import app.navigation.findItemById
import app.navigation.hasBackStackEntry
import app.navigation.isHomeItem
import app.navigation.isUnauthenticatedHomeItem
import app.repository.ConfigRepository
import app.repository.EpgRepository
import tv.accedo.one.app.bootstrap.BootstrapViewModel
import tv.accedo.one.app.page.PageFragment
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.OneActionNavigate
import tv.accedo.one.core.model.OneActionNavigatePage
import tv.accedo.one.core.model.OneActionUnknown
import tv.accedo.one.core.model.config.MenuItem

/**
 * A class that manages the bottom navigation view lifecycle and abstracts away
 * switching between menu items.
 *
 * The class will keep the used [NavHostFragment] alive while switching between
 * menu items so the navigation state will persist.
 */
class BottomNavigationController(
    private val application: Application,
    private val configRepository: ConfigRepository,
    private val epgRepository: EpgRepository,
    private val navigationListenerFactory: NavigationListener.NavigationListenerFactory
) {

    /**
     * Items from the last setup call; setup clears and refills this list rather than replacing it.
     */
    private val navigationItems = ArrayList<NavigationItem>()
    /**
     * The same ArrayList seen through a read-only type, so readers see every later refill without
     * holding a copy.
     */
    val navigationItemsRef: List<NavigationItem> = navigationItems

    /**
     * Start item chosen by setup; only setup changes it, and tab-switch back stack entries are
     * named with its itemKey so popping that name returns to it.
     */
    private var selectedItem: NavigationItem? = null

    /**
     * Item whose host is currently shown; written by setup, onSelected and syncSelectedItem.
     */
    private val selectedItemData = MutableLiveData<NavigationItem?>()
    val selectedItemLiveData: LiveData<NavigationItem?> = selectedItemData

    /**
     * NavController of the shown host; navigate and syncSelectedItem act on it.
     */
    private val destinationData = MutableLiveData<NavController?>()
    val destinationLiveData: LiveData<NavController?> = destinationData

    /**
     * Written on tab switches and by destinationChangedListener on every change inside any
     * installed host.
     */
    private val destinationIdData = MutableLiveData<Int?>()
    /**
     * Id of the current destination of the selected navigation host.
     */
    val destinationIdLiveData: LiveData<Int?> = destinationIdData


    /**
     * -1 means no restored selection; restoreState sets it and setup reads it once and resets it.
     */
    private var restoredSelectedId = -1
    /**
     * False while a tab other than the start item is shown through a back stack entry.
     */
    private var isOnFirstFragment = false
    /**
     * Kept so the next setup can unregister it before adding a fresh one, which avoids stacking
     * listeners across repeated setup calls.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    /**
     * Only takes effect if called before setup; a null bundle yields -1, which setup treats as no
     * saved selection.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        restoredSelectedId = savedInstanceState?.getInt(
            KEY_STATE_SELECTED_NAVIGATION_ITEM_ID
        ) ?: -1
    }

    /**
     * Writes -1 when nothing is selected, which restoreState and setup read as no saved selection.
     */
    fun saveState(outState: Bundle) {
        // Saves the id from the live data, not selectedItem, because selectedItem tracks the start
        // item rather than the shown tab.
        outState.putInt(KEY_STATE_SELECTED_NAVIGATION_ITEM_ID, selectedItemLiveData.value?.itemId ?: -1)
    }


    /**
     * Sets up the navigation view with provided menu items.
     */
    fun setup(
        bootstrapViewModel: BootstrapViewModel,
        navigationView: NavigationView,
        fragmentManager: FragmentManager,
        containerId: Int,
        hostId: Int
    ) {
        // Used for the form factor, the tablet check and the listener installed at the end.
        val context = navigationView.getContext()

        // Menu variant for this device's form factor, or the default menu when none is configured.
        val menu = configRepository.getMenuOrDefault().getMenuListForFormFactor(context.getFormFactor())
        // Items whose visibility condition evaluates to false are dropped before any navigation
        // item is built.
        val primaryMenuItems = menu.getPrimaryMenu()?.items.orEmpty().filter { it.checkVisibility() }
        val secondaryMenuItems =
            menu.getSecondaryMenu()?.items.orEmpty().filter { it.checkVisibility() }
        // Holds the TVE logo item only when the S3 config has an enabled TVE account, and it is
        // filtered by visibility like the menus.
        val otherMenuItems = (configRepository.getS3ConfigOrDefault().hasEnabledTveAccount()
            .takeIf { it }
            ?.let {
                listOf(MenuItem.TVE_LOGO)
            } ?: emptyList()).filter { it.checkVisibility() }

        // Built from the UNAUTHENTICATED_HOMEPAGE entry of the pages map, or from an empty value
        // when that entry is missing.
        val unauthenticatedHomeItem: OneActionNavigatePage = configRepository.getConfigOrDefault().pages["UNAUTHENTICATED_HOMEPAGE"]
            ?.let {
                OneActionNavigatePage.instance(it, "UNAUTHENTICATED_HOMEPAGE")
            } ?: OneActionNavigatePage.instance(
            "",
            "UNAUTHENTICATED_HOMEPAGE"
        )

        // When the feature config enables the unauthenticated home page, a ready bootstrap with a
        // signed-out user collapses the menu to a single non-primary item for that page.
        val navigateToHomeLikeItems: List<NavigationItem> = if (configRepository.getConfigOrDefault().featureConfig.unauthenticatedHomepage.enabled &&
            bootstrapViewModel.isBootstrapReady() && !bootstrapViewModel.isUserAuthenticated()) {
            // This item is built without a menu item and as non-primary, so the view gets no entry
            // for it.
            listOf(pageToNavigationItem(unauthenticatedHomeItem))
        } else {
            if (context.isTablet()) {
                // on tablet, the TVE logo and the secondary items follow the primary items
                primaryMenuItems.map {
                    it.toNavigationItem(true)
                } + otherMenuItems.map {
                    it.toNavigationItem()
                } + secondaryMenuItems.map {
                    it.toNavigationItem()
                }
            } else {
                // On phones every item is marked primary, so all of them go through insertMenuItem
                // below.
                primaryMenuItems.map {
                    it.toNavigationItem(true)
                } + secondaryMenuItems.map {
                    it.toNavigationItem(true)
                }
            }
        }

        val destinationItems = navigateToHomeLikeItems

        var navId = -1

        // A restored id is used as is, even if no item in destinationItems carries it.
        if (restoredSelectedId != -1) {
            navId = restoredSelectedId
        }

        // without a restored selection, pick the default item
        if (navId == -1) {
            // Fallback order: unauthenticated home, then home, then the first primary item, else
            // -1. Example: with phone menu [Search, Home], Home is chosen though it comes second.
            navId = destinationItems.firstOrNull { it.isUnauthenticatedHomeItem(configRepository) }?.itemId
                ?: destinationItems.firstOrNull { it.isHomeItem(configRepository) }?.itemId
                        ?: destinationItems.firstOrNull { item ->
                            item.isPrimaryMenuItem
                        }?.itemId
                        ?: -1
        }

        Logger.debug("Navigation item ID to be selected: $navId, restored selected id was = $restoredSelectedId")
        // Reset so a later setup without a new restoreState falls back to the defaults above.
        restoredSelectedId = -1

        // detach the listener while the view is being set up
        navigationView.listener = null

        // Primary items go through insertMenuItem and the rest through appendMenuItem; items
        // without a menu item get no entry.
        navigationView.clearItems()
        destinationItems.forEach { item ->
            if (item.hasMenuItem) {
                val menuItem = item.menuItem
                if (menuItem != null && item.isPrimaryMenuItem) {
                    navigationView.insertMenuItem(item.itemId, menuItem)
                } else if (menuItem != null) {
                    navigationView.appendMenuItem(item.itemId, menuItem)
                }
            }
        }
        // The view's listener is detached at this point, so this selection does not run a tab
        // switch.
        navigationView.setSelectedItemId(navId)

        Logger.debug("Menu items added to $navigationView.")

        // Pops the tab-switch entries recorded under the previous start item's key, so fragment
        // visibility is back to its base state before hosts are reworked.
        fragmentManager.popBackStack(selectedItem?.itemKey, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        val ft = fragmentManager.beginTransaction()

        // Items from the previous setup that own a host fragment.
        val originalItems = navigationItems.filter { originItem -> originItem.hasDestination }

        // remove fragments of items that are no longer present
        originalItems.filter { item -> destinationItems.none { it.itemKey == item.itemKey } }
            .forEach { item ->
                (fragmentManager.findFragmentByTag(item.itemKey) as? OneNavHostFragment)?.let {
                    // Only hosts whose itemKey no longer appears among the new items are removed.
                    Logger.info("Remove: ${item.itemKey}")
                    // Detached so a removed host stops writing destinationIdData.
                    it.navController.removeOnDestinationChangedListener(
                        destinationChangedListener
                    )
                    // Removal runs in the same transaction that adds, shows and hides the
                    // remaining hosts.
                    ft.remove(it)
                }
            }

        // Hosts are looked up by itemKey, so an item that survives a setup keeps its existing host
        // and navigation state.
        destinationItems.filter { item -> item.hasDestination }.forEach { item ->
            val closestMatchingOldItem =
                fragmentManager.findFragmentByTag(item.itemKey) as? OneNavHostFragment

            // create new if it does not exist, reuse old item otherwise
            val target = closestMatchingOldItem ?: OneNavHostFragment.newInstance(
                graphId = hostId,
                startDestinationArgs = item.destinationArgs,
                startDestinationId = item.destinationId
            )
            // A reused host is already in the FragmentManager and must not be added again.
            val isNewFragment = closestMatchingOldItem == null
            // Only the host of navId is shown; if navId matches no item, every host is hidden.
            val isTabSelected = item.itemId == navId

            // add the new one as necessary
            if (isNewFragment) {
                // The itemKey tag is how every later lookup in this class finds the host.
                ft.add(
                    containerId,
                    target,
                    item.itemKey
                )
            }

            // toggle selection between old and new
            if (isTabSelected) {
                // A reused host is attached again before showing; a new one was just added and
                // needs no attach.
                if (!isNewFragment) {
                    ft.attach(target)
                }
                // The shown host is primary, so back pops its own destinations first.
                ft.show(target).setPrimaryNavigationFragment(target)
            } else {
                // Hidden hosts stay added, so their back stacks survive until the tab is shown
                // again.
                ft.hide(target)
            }
        }

        // Committed without a back stack entry, so this layout is the base that tab-switch pops
        // return to.
        ft.commit()
        // Runs the transaction now so the hosts are created before their NavControllers are read
        // below.
        fragmentManager.executePendingTransactions()

        Logger.debug("Fragments are installed.")

        // Remove-then-add leaves exactly one registration, including on reused hosts that already
        // had the listener.
        destinationItems.filter { item -> item.hasDestination }.forEach { item ->
            (fragmentManager.findFragmentByTag(item.itemKey) as? OneNavHostFragment).let {
                it?.navController?.removeOnDestinationChangedListener(
                    destinationChangedListener
                )
                it?.navController?.addOnDestinationChangedListener(
                    destinationChangedListener
                )
            }

        }
        Logger.debug("Destination changes listener is installed on NavHostFragment.")

        // Refilled only after the fragments are installed; navigationItemsRef and
        // findNavHostFragmentForMenuItem see the new list from here on.
        navigationItems.clear()
        navigationItems.addAll(destinationItems)

        // Null when navId matches no item, for example -1 from an empty menu.
        val startNavItem = findItemById(
            navigationItemsRef,
            navId
        )
        // When no host is found, the destination LiveData keep their previous values.
        findNavHostFragment(fragmentManager, startNavItem)?.let {
            val currentDest = it.navController.currentDestination
            destinationIdData.value = currentDest?.id
            destinationData.value = it.navController
        }
        // Published after the destination values, so observers of the item can read the matching
        // controller.
        selectedItemData.value = startNavItem

        // remember the start item: tab switches are keyed on it and back returns to it
        selectedItem = startNavItem
        // True while the start item is the one shown; drives the reselection in syncSelectedItem.
        isOnFirstFragment = selectedItemLiveData.value?.itemKey == selectedItem?.itemKey
        Logger.debug("First navigation item: ${selectedItem}")
        Logger.debug("Selected navigation item: ${selectedItemLiveData.value}")
        // Logs true after every setup, since selectedItemLiveData and selectedItem were both just
        // set to startNavItem.
        Logger.debug("Is on first fragment = $isOnFirstFragment")

        // set the actual listener back
        navigationView.listener = NavigationItemSelectedListener(
            fragmentManager = fragmentManager,
            navigationItems = destinationItems,
            controller = this,
            context = context,
            navigationView = navigationView
        )

        // remove old listener if it exists
        backStackListener?.let {
            // The old listener was bound to the previous navigation view.
            fragmentManager.removeOnBackStackChangedListener(it)
        }

        // install a back stack listener that keeps the selection in sync
        val listener = BackStackChangedListener(
            controller = this,
            fragmentManager = fragmentManager,
            navigationView = navigationView,
        )
        // Registered last, after the pop and commit above, so those changes are not reported to
        // it.
        fragmentManager.addOnBackStackChangedListener(listener)
        // Stored so the next setup can remove it.
        backStackListener = listener
    }

    /**
     * Reconciles the selected item of the navigation view with the back stack
     * of [fragmentManager].
     */
    fun syncSelectedItem(
        fragmentManager: FragmentManager,
        navigationView: NavigationView
    ) {
        // Nothing to reconcile before setup has chosen a start item.
        val itemKey = this.selectedItem?.itemKey ?: return

        // when the tracked item is no longer on the back stack, select it again
        if (!isOnFirstFragment && !fragmentManager.hasBackStackEntry(itemKey)
        ) {
            // Falls back to -1 when the start item has no menu entry in the view.
            val itemId = selectedItem?.takeIf { it.hasMenuItem }?.itemId ?: -1

            // Set before the view is updated, so this branch runs once per return to the start
            // tab.
            isOnFirstFragment = true

            // Runs when a tab switch was shown but its entry named after the start key is gone,
            // meaning back returned to the start host.
            navigationView.setSelectedItemId(itemId)

            // force update the item tracker
            selectedItemData.value = selectedItem
        }

        // navigate to the graph when the controller has no current destination
        destinationLiveData.value?.apply {
            // A shown controller with no current destination is sent to the start of its graph.
            if (currentDestination == null) {
                navigate(graph.id)
            }
        }
    }

    /**
     * Builds an item for a page action that has no menu entry: not primary, no menu item, and
     * destinationId 0 when resolveDestination gives no mapping.
     */
    private fun pageToNavigationItem(target: OneActionNavigatePage): NavigationItem {
        val mapping: Pair<Int, Bundle?>? = target.resolveDestination(
            application,
            configRepository,
            epgRepository
        )
        // The evaluated page alias is looked up in the pages map; when it yields nothing, the
        // evaluated page id is used, and the hash of that string becomes itemId.
        val itemKey = DefaultBindingElement.evaluate(target.parameters.pageAlias)
            .let {
                configRepository.getConfigOrDefault().pages[it]
            } ?: DefaultBindingElement.evaluate(target.parameters.pageId)
        return NavigationItem(
            itemId = itemKey.stringToColorHash(),
            destinationId = mapping?.first ?: 0,
            destinationArgs = mapping?.second,
            defaultAction = target,
            isPrimaryMenuItem = false
        )
    }

    /**
     * Only OneActionNavigate actions resolve a destination; any other action gives destinationId 0
     * and null args.
     */
    private fun MenuItem.toNavigationItem(isPrimaryMenuItem: Boolean = false): NavigationItem {
        val mapping: Pair<Int, Bundle?>? = when {
            this.action is OneActionNavigate -> {
                (this.action as OneActionNavigate).resolveDestination(
                    this@BottomNavigationController.application,
                    this@BottomNavigationController.configRepository,
                    this@BottomNavigationController.epgRepository,
                )
            }
            else -> {
                null
            }
        }
        // itemId hashes the menu id, the same hash findNavHostFragmentForMenuItem uses to match
        // menu items.
        return NavigationItem(
            itemId = this.id.stringToColorHash(),
            destinationId = mapping?.first ?: 0,
            destinationArgs = mapping?.second,
            defaultAction = this.action ?: OneActionUnknown,
            isPrimaryMenuItem = isPrimaryMenuItem,
            menuItem = this
        )
    }

    // items without a visibility condition are always shown
    private fun MenuItem.checkVisibility(): Boolean {
        val visibility = this.visibility
        return visibility == null || with(ConditionEvaluator) { visibility.evaluateSafely(DefaultBindingElement, true) }
    }

    /**
     * Finds the host by the item's itemKey; a host registered under another type is returned as
     * null.
     */
    fun findNavHostFragment(fragmentManager: FragmentManager, item: NavigationItem?): NavHostFragment? {
        return fragmentManager.findFragmentByTag(item?.itemKey) as? NavHostFragment
    }

    /**
     * Matches by the hashed menu id, so it finds a host only for menu items present in the last
     * setup.
     */
    fun findNavHostFragmentForMenuItem(
        fragmentManager: FragmentManager,
        item: MenuItem
    ): NavHostFragment? {
        navigationItems.firstOrNull {
            it.itemId == item.id.stringToColorHash()
        }?.apply {
            return this.itemKey?.let {
                fragmentManager.findFragmentByTag(it) as? NavHostFragment?
            }
        }
        // Reached when no item matches; a matched item with a null key or no host also yields
        // null.
        return null
    }

    /**
     * Does nothing without a controller or an action; the activity must implement
     * ActivityResultAware, since the created listener receives its result launcher.
     */
    private fun navigate(
        context: Context,
        factory: NavigationListener.NavigationListenerFactory?,
        navController: NavController?,
        action: OneAction?
    ) {
        if (navController != null && action != null) {
            val activityResultAware = context.findActivity() as? ActivityResultAware
            if (activityResultAware == null) {
                Logger.warn("Caller is not ActivityResultAware, navigation failed.")
                return
            }
            factory?.create(context, navController, activityResultAware.requestActivityForResult)
                ?.handleAction(action)
        }
    }

    /**
     * Installed by setup with that call's item list; it writes the controller's LiveData directly
     * on each tab switch.
     */
    private class NavigationItemSelectedListener(
        private val fragmentManager: FragmentManager,
        private val navigationItems: List<NavigationItem>,
        private val controller: BottomNavigationController,
        private val context: Context,
        private val navigationView: NavigationView
    ) : NavigationView.NavigationListener {
        /**
         * Time of the last accepted click; rejected clicks do not move it.
         */
        private var lastClickTime = 0L

        override fun onSelected(itemId: Int): Boolean {
            // Example: accepted at 1000 ms, a click at 1300 is rejected (300 < 450), one at 1460
            // is accepted.
            if (SystemClock.uptimeMillis() - lastClickTime < CLICK_DEBOUNCE_DURATION_MS) {
                return false
            }
            lastClickTime = SystemClock.uptimeMillis()

            // A commit after state is saved would throw, so the selection is refused before any
            // transaction.
            if (fragmentManager.isStateSaved) {
                return false
            }

            // Null when the id matches none of this listener's items.
            val itemSelected = findItemById(navigationItems, itemId)

            val fragmentKey = itemSelected?.itemKey
            val containerFragment: NavHostFragment? =
                fragmentManager.findFragmentByTag(fragmentKey) as? NavHostFragment

            Logger.debug("Newly selected nav item: $itemSelected")

            // Switches only to an item with a host that is not already shown; anything else runs
            // the item's default action on the shown controller.
            if (fragmentKey != null && controller.selectedItemLiveData.value?.itemKey != fragmentKey && containerFragment != null) {
                // pop whatever from the backstack, then navigate to a new tab
                fragmentManager.popBackStack(controller.selectedItem?.itemKey, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                // When the target is the start item, the pop above already shows it again, so no
                // transaction is recorded.
                if (controller.selectedItem?.itemKey != fragmentKey) {
                    val ft = fragmentManager.beginTransaction()

                    // Hides the start host, which the pop has made the shown one, and records an
                    // entry named after the start key so back returns to it.
                    ft
                        .applyDefaultAnimations(context)
                        .attach(containerFragment)
                        .show(containerFragment)
                        .setPrimaryNavigationFragment(containerFragment)
                        .apply {
                            fragmentManager.findFragmentByTag(controller.selectedItem?.itemKey)
                                ?.let { hide(it) }
                        }
                        .addToBackStack(controller.selectedItem?.itemKey)
                        .setReorderingAllowed(true)
                        .commit()

                    // Runs the switch now so the NavController read below belongs to a visible
                    // host.
                    fragmentManager.executePendingTransactions()
                }
                controller.destinationIdData.value =
                    containerFragment.navController.currentDestination?.id
                controller.destinationData.value = containerFragment.navController
                // Set after the controller values, then isOnFirstFragment is recomputed from it.
                controller.selectedItemData.value = itemSelected

                // Update state of the currently on the first fragment or not
                controller.isOnFirstFragment = controller.selectedItemLiveData.value?.itemKey == controller.selectedItem?.itemKey

                // on tablet, also run the reselect handling for the new item
                if (context.isTablet()) {
                    (navigationView as View).post {
                        // Posted to run after this selection returns, so the new tab also gets the
                        // reselect handling.
                        onReselected(itemId)
                    }
                }

                return true
            } else {
                // Uses the controller of the tab still shown, because no switch happened.
                controller.navigate(
                    context,
                    controller.navigationListenerFactory,
                    controller.destinationLiveData.value,
                    itemSelected?.defaultAction
                )
                return false
            }
        }

        /**
         * An item without a destination only runs its default action; one with a destination is
         * reset toward its root.
         */
        @SuppressLint("RestrictedApi")
        override fun onReselected(itemId: Int) {
            findItemById(navigationItems, itemId)?.apply {
                if (!hasDestination) {
                    controller.navigate(
                        context,
                        controller.navigationListenerFactory,
                        controller.destinationLiveData.value,
                        defaultAction,
                    )
                } else {
                    (fragmentManager.findFragmentByTag(itemKey) as NavHostFragment).let {
                        val navController: NavController = it.navController
                        // The host's last child fragment is taken as its visible content.
                        val currentContentFragment = it.childFragmentManager.fragments.lastOrNull()
                        when (currentContentFragment) {
                            is PageFragment -> {
                                // On a page, pops every nav back stack entry above the tab's
                                // start page, so the tab returns to its root screen.
                                while (navController.previousBackStackEntry != null) {
                                    // Stops once the start destination is the only entry left, so
                                    // the tab returns to its root page.
                                    navController.popBackStack()
                                }
                            }

                            else -> {
                            }
                        }

                        // Clears the nested back stack of the top content fragment, whatever its
                        // type.
                        val fragment = it.childFragmentManager.fragments.lastOrNull()
                        fragment?.childFragmentManager?.apply {
                            popAllBackStack()
                        }
                    }
                }
            }
        }

        companion object {
            /**
             * Window in milliseconds within which a second selection is rejected.
             */
            private const val CLICK_DEBOUNCE_DURATION_MS = 450
        }
    }

    /**
     * One instance is shared by all hosts, so a destination change in any installed host, hidden
     * or shown, updates destinationIdData.
     */
    private val destinationChangedListener = NavController.OnDestinationChangedListener { _, destination, arguments ->
        destinationIdData.value = destination.id
    }

    companion object {
        /**
         * Bundle key shared by saveState and restoreState.
         */
        private const val KEY_STATE_SELECTED_NAVIGATION_ITEM_ID = "state_selected_navigation_item_id"
    }
}
