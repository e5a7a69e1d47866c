/*
 * Shows a "more" menu by adding a root MoreItemsFragment once, then sending every click from any
 * attached MoreItemsFragment through handleMoreItemClick. That method picks a path by action type.
 * Navigation actions become fragments shown by showFragment, and a null action with children opens
 * a nested list. Consent, personalisation, delete and restore actions open dialogs, and the
 * remaining actions go to the navigation listener. On tablets, sub-levels fill a side container
 * and the first eligible root item opens on every auth-state emission; on phones, each level
 * replaces the main container and joins the back stack. Logging out pops the child back stack, and
 * changing the preferred-language preference restarts the process.
 */
package tv.accedo.one.app.more

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.farmjournalradio.my.farm.radio.R
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import restart.AppRestarter
import app.repository.ConfigRepository
import app.repository.EpgRepository
import app.navigation.NavigationListener
import app.userdata.PreferencesDataStore
import app.userdata.UserDataStore
import app.databinding.MoreFragmentBinding
import app.extensions.getColor
import app.extensions.isTablet
import app.extensions.popAllBackStack
import app.extensions.hasEnabledAccounts
import app.extensions.expandSubscriptionItems
import app.extensions.filterMoreItems
import app.extensions.toConsentAttributes
import app.ui.extensions.showDeleteUserDialog
import app.ui.extensions.showPersonalisationDialog
import consent.ConsentManager as ConsentManagementFactory
import moreitems.MoreBaseFragment
import moreitems.MoreItemsAdapter
import moreitems.MoreItemsFragmentArgs
import tk.ElementFactory
import tv.accedo.one.app.iap.restore.RestorePurchaseFragment
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.OneActionAuthenticate
import tv.accedo.one.core.model.OneActionConsent
import tv.accedo.one.core.model.OneActionDeleteUser
import tv.accedo.one.core.model.OneActionNavigate
import tv.accedo.one.core.model.OneActionNavigateInternal
import tv.accedo.one.core.model.OneActionNavigatePage
import tv.accedo.one.core.model.OneActionRestorePurchase
import tv.accedo.one.core.model.OnePersonalisationPreferenceAction
import tv.accedo.one.core.model.config.MoreItem
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin

/**
 * Hosts the more items at the top level of more items for a more menu tree.
 */
class MoreFragment : MoreBaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    @Inject lateinit var configRepository: ConfigRepository
    @Inject lateinit var epgRepository: EpgRepository
    @Inject lateinit var analytics: OneAnalytics
    @Inject lateinit var userDataStore: UserDataStore
    @Inject lateinit var preferencesDataStore: PreferencesDataStore

    @Inject lateinit var consentManagementFactory: ConsentManagementFactory
    @Inject lateinit var navigationListenerFactory: NavigationListener.NavigationListenerFactory

    /**
     * Set only between onCreateView and onDestroyView.
     */
    private var _binding: MoreFragmentBinding? = null

    /**
     * Created on first use; when the factory yields null, consent clicks do nothing and no consent
     * attributes reach the binding context.
     */
    private val consentManagement: ConsentManagementPlugin? by lazy { consentManagementFactory.createPlugin() }
    /**
     * Lazy because requireContext and navController need an attached fragment; it is first built
     * by a downloads click or a fallback action.
     */
    private val navigationHandler: NavigationListener by lazy {
        navigationListenerFactory.create(
            requireContext(),
            navController,
            requestActivityForResult
        )
    }

    private val navController: NavController by lazy { findNavController() }
    /**
     * Joins the default element, a "screen" element of type "more" titled with the translated key,
     * and consent attributes when a consent state value exists, for both analytics and menu
     * filtering.
     */
    private val bindingContextFactory: (String) -> BindingContext = { screenTitleKey ->
        DefaultBindingElement
            .plusElement(ElementFactory.create("screen", mapOf("type" to "more", "title" to DefaultBindingElement.translate(screenTitleKey))))
            .plus(consentManagement?.consentState?.value?.let { consentState ->
                consentState.toConsentAttributes()
            })
    }

    /**
     * Adapter of the child tagged "root"; null before that child is added or if the tag holds
     * another fragment type.
     */
    private val rootItemsView: MoreItemsAdapter?
        get() {
            return (childFragmentManager.findFragmentByTag("root") as? MoreItemsFragment)?.adapter
        }

    /**
     * Lazy, so the flow is converted once and the same LiveData is observed again after the view
     * is recreated.
     */
    private val authStateLiveData by lazy {
        userDataStore.authStateFlow.asLiveData()
    }
    /**
     * Starts at LOGGED_OUT so the first emission never counts as a logout; compared against each
     * new emission to catch a LOGGED_IN to LOGGED_OUT change.
     */
    private var authState: AuthState = AuthState.LOGGED_OUT

    /**
     * The tag is the tag of the list fragment that was clicked; only the root list carries "root",
     * because nested lists are added by replace without a tag.
     */
    private fun handleMoreItemClick(adapter: MoreItemsAdapter?, item: MoreItem, tag: String?, requestFirstFocus: Boolean = true) {
        val action = item.action
        if (tag == "root") {
            // Always clear back stack for root
            childFragmentManager.popAllBackStack()
        }

        // Checked before the general internal-navigation branch, so a downloads action never goes
        // through createFragment.
        if (action is OneActionNavigateInternal && action.parameters.destination == "DOWNLOADS") {
            // Downloads are handed straight to the navigation listener
            navigationHandler.handleAction(action)
        } else if (action is OneActionNavigatePage ||
            (action is OneActionNavigateInternal)
        ) {
            // Both matched action types are cast to OneActionNavigate and turned into a
            // destination fragment inside NavigationListener's scope.
            val fragment = with(NavigationListener) { (action as OneActionNavigate).createFragment(
                requireContext(),
                navController,
                configRepository,
                epgRepository
            ) }
            // When no fragment is produced, the click does nothing, and no screen view is tracked.
            if (fragment != null) {
                trackScreenView(item = item)
                showFragment(fragment, tag, item)
            }
        } else if (action is OneActionConsent) {
            // Marks the item checked before the consent request and unchecks it after the call
            // returns; the callback's result is ignored.
            lifecycleScope.launch(Dispatchers.Main) {
                adapter?.setChecked(item)
                consentManagement?.requestConsent(activity = requireActivity()) { _, _ -> }
                adapter?.setChecked(item, false)
            }
        } else if (action is OnePersonalisationPreferenceAction) {
            activity?.let {
                it.showPersonalisationDialog(PersonalisationDialogFragment.UiMode.STANDALONE)
            }
        } else if (action is OneActionDeleteUser) {
            activity?.let {
                it.showDeleteUserDialog()
            }
        } else if (action is OneActionRestorePurchase) {
            // Shown on the activity's fragment manager, not on this fragment's child manager.
            RestorePurchaseFragment().show(requireActivity().supportFragmentManager, null)
        } else if (action == null) {
            // treat as reference to nested items, but bail if none given
            if (item.items.isNotEmpty()) {
                trackScreenView(item = item)

                // The nested list is identified by the item's title and internalId;
                // requestFirstFocus is false when the tablet auto-opens the first item.
                val fragment = MoreItemsFragment().apply {
                    arguments = MoreItemsFragmentArgs(
                        item.title,
                        item.internalId,
                        requestFirstFocus = requestFirstFocus
                    ).toBundle()
                }
                showFragment(fragment, tag, item)
            }
        } else {
            // Every other non-null action is tracked and then delegated.
            trackScreenView(item = item)
            navigationHandler.handleAction(action)
        }
    }

    /**
     * On tablets it fades into the side container and highlights the root item; on phones it
     * slides into the main container.
     */
    private fun showFragment(fragment: Fragment, tag: String?, item: MoreItem) {
        childFragmentManager.beginTransaction().apply {
            val container: Int
            if (context.isTablet()) {
                setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out,
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                // Do not add to back stack for subitems shown as children
                // but always for one more level down
                if (tag != "root") {
                    // Example: a tap in the root list replaces the side panel with no entry, but a
                    // tap inside the side panel adds an entry so back returns to it.
                    addToBackStack(null)
                }
                // Keeps the root list's highlight on the item whose content now fills the side
                // panel.
                rootItemsView?.setSelectedItem(item)
                container = R.id.more_subitems_container
            } else {
                setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right
                )
                addToBackStack(null)
                container = R.id.more_items_container
            }
            // Replace removes whatever fragment the container held before.
            replace(container, fragment)
        }.commit()
    }

    private fun trackScreenView(item: MoreItem) {
        // The item title is used as the key translated into the screen title.
        analytics.track("screen.view", bindingContextFactory(item.title))
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is MoreItemsFragment) {
            // Every MoreItemsFragment, root or nested, gets this listener, so clicks at any depth
            // come back here with that child's tag.
            childFragment.setItemClickListener { adapter, item ->
                handleMoreItemClick(adapter, item, childFragment.tag)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = MoreFragmentBinding.inflate(inflater, container, false)
        val root = _binding!!.root
        // Paints the page background colour over the inflated root.
        root.setBackgroundColor(root.getColor(R.color.pageBackground))

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration at the end of onViewCreated, so at most one registration is
        // active per view.
        preferencesDataStore.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Each resume tracks the top-level screen view under the "settings.more" key.
        analytics.track("screen.view", bindingContextFactory("settings.more"))
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "user_preferred_language" -> {
                // Posted on the view with a 500 ms delay; if no view exists, nothing is scheduled,
                // and the check inside skips a detached fragment.
                view?.postDelayed({
                    // Restart app when language selection has changed
                    if (context != null && isAdded) {
                        startActivity(AppRestarter.createRestartIntent(requireContext()))
                        // Ends the current process right after starting the restart intent.
                        Runtime.getRuntime().exit(0)
                    }
                }, 500L)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After recreation the child manager restores the existing root, so this guard stops a
        // second one from being added.
        if (childFragmentManager.findFragmentByTag("root") == null) {
            childFragmentManager.beginTransaction().apply {
                add(
                    R.id.more_items_container,
                    MoreItemsFragment::class.java,
                    MoreItemsFragmentArgs("settings.more", applyPadding = false, requestFirstFocus = true).toBundle(),
                    "root"
                )
            }.commit()
        }

        // Clear back stack when the user logs out
        authStateLiveData.observe(viewLifecycleOwner) { authState ->
            if (this@MoreFragment.authState == AuthState.LOGGED_IN && authState == AuthState.LOGGED_OUT) {
                // Here tag is this fragment's own tag, so on tablets the pop happens only when
                // this fragment is tagged "root".
                if (!context.isTablet() || tag == "root") {
                    // If we are on tablet we will only truly clear back stack if we are in the "top" back stack fragment
                    childFragmentManager.popAllBackStack()
                }
            }
            // Stored after the comparison, so the next emission is compared against this one.
            this@MoreFragment.authState = authState

            // Runs on every emission, including the first, so the side panel fills again after
            // each auth change.
            if (context.isTablet()) {
                // Automatically show subitems for first menu item on root
                val hasEnabledAccounts = configRepository.getS3ConfigOrDefault().hasEnabledAccounts()
                val isLoggedIn = authState == AuthState.LOGGED_IN
                val bindingContext = bindingContextFactory("settings.more")
                // Precedence makes the test (action set and not authenticate) or has children; an
                // authenticate item with children still qualifies.
                val firstMenuItem = configRepository.getS3ConfigOrDefault().more
                    .filterMoreItems(bindingContext, hasEnabledAccounts, isLoggedIn)
                    .expandSubscriptionItems()
                    .firstOrNull { it.action != null && it.action !is OneActionAuthenticate || it.items.isNotEmpty() }

                if (firstMenuItem != null) {
                    // Passing "root" clears the back stack and shows the item in the side
                    // container without a back stack entry.
                    handleMoreItemClick(rootItemsView, firstMenuItem, "root", requestFirstFocus = false)
                }
            }
        }

        // Registered once per view, so each recreated view registers again.
        preferencesDataStore.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    companion object
}
