/*
 * Shows the configured "more" menu entries in a recycler view: either the top level or the
 * children of one entry chosen by a navigation argument. Each time the shared binding-context live
 * data emits, the item list is rebuilt and pushed into a lazily built adapter along with the
 * binding context and auth state. Items are filtered by consent state, whether accounts are
 * enabled and login state, then subscription items are expanded. On TV devices focus is cleared on
 * pause and re-requested on resume; elsewhere a navigation bar gets a title and style. The binding
 * exists only between onCreateView and onDestroyView.
 */
package tv.accedo.one.app.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import consent.ConsentManager
import app.databinding.MoreItemsFragmentBinding
import app.extensions.ViewUtils.isTvDevice
import app.extensions.clearFocusWithinRoot
import app.extensions.expandSubscriptionItems
import app.extensions.filterMoreItems
import app.extensions.findMoreItemById
import app.extensions.hasEnabledAccounts
import app.extensions.toConsentAttributes
import javax.inject.Inject
import moreitems.BaseFragment
import moreitems.MoreItemsAdapter
import moreitems.MoreItemsFragmentArgs
import app.repository.ConfigRepository
import tv.accedo.one.app.customview.OneNavigationBar
import tv.accedo.one.app.personalisation.PersonalisationViewModel
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.components.NavBar
import tv.accedo.one.core.model.config.MoreItem
import app.userdata.PreferencesDataStore
import app.userdata.UserDataStore

class MoreItemsFragment: BaseFragment() {

    @Inject lateinit var configRepository: ConfigRepository

    @Inject lateinit var preferencesDataStore: PreferencesDataStore

    @Inject lateinit var userDataStore: UserDataStore

    @Inject lateinit var consentManagementFactory: ConsentManager

    /**
     * Built on first use inside the binding observer; when it or its consent state is null, the
     * binding context is used without consent attributes.
     */
    private val consentManagement by lazy {
        consentManagementFactory.createPlugin()
    }

    /**
     * Set in onPause and never reset, so after the first pause every later resume restores focus.
     */
    private var paused = false

    /**
     * Non-null only between onCreateView and onDestroyView, so each use goes through a safe call.
     */
    private var binding: MoreItemsFragmentBinding? = null

    private val viewModelLazy: PersonalisationViewModel by activityViewModels()
    private val argsLazy: MoreItemsFragmentArgs by navArgs()

    private val adapterLazy by lazy {
        // Created once per fragment instance and reused by every view it creates; the last
        // argument is true only when the fragment's tag is "root".
        MoreItemsAdapter(configRepository, preferencesDataStore, viewModelLazy, tag == "root")
    }
    private val accountsEnabledLazy by lazy {
        // Read from the config on first call and cached for the fragment's lifetime, so later
        // config changes are not seen here.
        configRepository.getS3ConfigOrDefault().hasEnabledAccounts()
    }

    private fun isAccountsEnabled(): Boolean = accountsEnabledLazy

    val adapter: MoreItemsAdapter get() = adapterLazy

    /**
     * Can be called before the view exists, since it only forces creation of the adapter.
     */
    fun setItemClickListener(clickListener: (MoreItemsAdapter, MoreItem) -> Unit) {
        adapterLazy.clickListener = clickListener
    }

    /**
     * Returns null when there is no view; otherwise it sets the translated title from the
     * arguments and a centred logo style. It runs on each binding emission, so the title follows
     * the current binding context.
     */
    fun initNavBar(): OneNavigationBar? {
        if (binding == null) return null
        return binding?.navigationBar?.also {
            it.setTitle(viewLifecycleOwner, DefaultBindingElement.translate(argsLazy.title))
            it.setStyle(NavBar.NavBarStyle(center = NavBar.NavBarStyle.TVE_LOGO), DefaultBindingElement)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = MoreItemsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so it is detached first to let the recycler view drop its
        // rows before the binding is released.
        binding?.recyclerView?.adapter = null
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        paused = true
        // Only on TV: the focused row gives up focus, and onResume then requests focus on the list
        // afresh.
        if (isTvDevice(context)) {
            binding?.recyclerView?.findFocus()?.let { it.clearFocusWithinRoot() }
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Focus the list when coming back, or on first show if the arguments ask for it
        val shouldRestoreFocus = !paused && argsLazy.requestFirstFocus || paused
        if (isTvDevice(context) && shouldRestoreFocus) {
            // The binding is read again inside the delayed call, so if the view is destroyed
            // within the 100 ms, nothing is focused.
            binding?.recyclerView?.postDelayed({
                binding?.recyclerView?.requestFocus()
            }, 100L)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.also { binding ->
            if (isTvDevice(context)) binding.recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            else initNavBar()
            with(binding.recyclerView) {
                setHasFixedSize(true)
                setAdapter(adapterLazy)

                // Padding from the layout is kept only when applyPadding is set.
                if (!argsLazy.applyPadding) setPadding(0, 0, 0, 0)
            }
            // The observer runs on every emission while the view is active, and it replaces the
            // whole item list each time.
            DefaultBindingElement.liveData.observe(viewLifecycleOwner) { bindingContext ->

                // Items of the root level, or of the item with the given id
                val items = (if (argsLazy.internalId == "")
                    configRepository.getS3ConfigOrDefault().more
                else configRepository.getS3ConfigOrDefault().more.findMoreItemById(argsLazy.internalId)?.items) ?: emptyList()
                // Add the consent state to the binding context
                val consentContext = consentManagement?.consentState?.value?.toConsentAttributes()?.let { bindingContext.plusElement(it) } ?: bindingContext
                adapterLazy.bindingContext = consentContext
                adapterLazy.authState = userDataStore.authState
                // The auth state is assigned first because isLoggedIn reads it back from the
                // adapter; filtering uses the consent-extended context, not the raw one.
                adapterLazy.items = items.filterMoreItems(bindingContext = consentContext, isAccountsEnabled = isAccountsEnabled(), isLoggedIn = adapterLazy.authState == AuthState.LOGGED_IN).expandSubscriptionItems()

                // Update navigation bar as well
                initNavBar()
            }
        }
    }

}
