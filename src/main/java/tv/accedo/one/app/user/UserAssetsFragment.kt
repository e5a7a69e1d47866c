/*
 * Shows the user's favorites or watch history as a page, with pull-to-refresh, a loading spinner
 * and an error panel. The navigation argument's type picks the title, the analytics screen type
 * and the page the view model fetches. Loading starts when OneApplication.readyState emits true.
 * loadContent then ties the view model's page and error LiveData to the view lifecycle and
 * requests the page, and showResults renders each delivered page. The view binding is null until
 * onCreateView runs, so every view access goes through it with safe calls.
 */
package tv.accedo.one.app.user

import actions.ButtonActions
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.api.NetworkResult
import tk.ElementFactory.create as bindingElement
import com.farmjournalradio.my.farm.radio.R
import app.databinding.UserAssetsFragmentBinding
import app.ui.extensions.showChildResourceError as showResourceError
import app.extensions.getColorCompat
import app.extensions.getDrawableResId as getDrawableId
import app.extensions.iconNameOrDefault
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.navigation.NavigationListener
import app.repository.ConfigRepository
import tv.accedo.one.app.OneApplication
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.OneActionNavigateInternal
import tv.accedo.one.core.model.components.complex.PageResponse
import tv.accedo.one.core.network.NetworkErrorCodes
import ui.BaseFragment
import app.userassets.args.UserAssetsFragmentArgs

class UserAssetsFragment : BaseFragment() {

    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var analytics: OneAnalytics

    @Inject
    lateinit var viewFactory: ButtonActions

    @Inject
    lateinit var navigationListenerFactory: NavigationListener.NavigationListenerFactory

    /**
     * Set in onCreateView. Every use is a safe call, so view work attempted before inflation does
     * nothing.
     */
    private var binding: UserAssetsFragmentBinding? = null
    private val viewModel: UserAssetsViewModel by viewModels()
    private val argsDelegate: UserAssetsFragmentArgs by navArgs()

    /**
     * Lazy because requireContext and findNavController work only once the fragment is attached
     * and hosted by a NavController. It is first built when a page is bound or the downloads
     * button is tapped.
     */
    private val navigator: NavigationListener by lazy {
        navigationListenerFactory.create(requireContext(), findNavController(), requestActivityForResult)
    }

    /**
     * The when covers both UserAssetsType values with no else branch, so a new type needs a branch
     * here and in each of the other when blocks.
     */
    private val title: String by lazy {
        when(argsDelegate.type) {
            UserAssetsType.FAVORITES -> DefaultBindingElement.translate("settings.myList.title")
            UserAssetsType.WATCH_HISTORY -> DefaultBindingElement.translate("settings.watchHistory.title")
        }
    }

    /**
     * Builds the context sent with screen.view: the base DefaultBindingElement plus a "screen"
     * element and a "count" element. For WATCH_HISTORY the screen element holds the text from
     * settings.watchHistory.title and the type "watchHistory".
     */
    private val analyticsContext: BindingContext by lazy {
        val screenType = when(argsDelegate.type) {
            UserAssetsType.FAVORITES -> "favorites"
            UserAssetsType.WATCH_HISTORY -> "watchHistory"
        }
        DefaultBindingElement
            .plusElement(bindingElement("screen", mapOf("title" to title, "type" to screenType)))
            .plusElement(bindingElement("count", 1))
    }

    /**
     * Returns the same object as analyticsContext, so UI translations and the analytics event
     * resolve against one context.
     */
    private val bindingContext : BindingContext
        get() = analyticsContext

    private val emptyTitle: String by lazy {
        val titleRes = when(argsDelegate.type) {
            UserAssetsType.FAVORITES -> "favorites.emptyState.title"
            UserAssetsType.WATCH_HISTORY -> "watchHistory.emptyState.title"
        }
        bindingContext.translate(titleRes)
    }

    private val emptyMessage: String by lazy {
        val descriptionRes = when(argsDelegate.type) {
            UserAssetsType.FAVORITES -> "favorites.emptyState.message"
            UserAssetsType.WATCH_HISTORY -> "watchHistory.emptyState.message"
        }
        bindingContext.translate(descriptionRes)
    }

    private val emptyIcon: Int? by lazy {
        val ctx = context ?: return@lazy null
        val drawableName = when(argsDelegate.type) {
            UserAssetsType.FAVORITES -> "empty_favorites"
            UserAssetsType.WATCH_HISTORY -> "empty_watch_history"
        }
        ctx.getDrawableId(drawableName.iconNameOrDefault())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = UserAssetsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onResume() {
        super.onResume()
        // Tracked in onResume rather than once per view, so the screen view is reported again each
        // time the fragment comes back to the foreground.
        analytics.track("screen.view", bindingContext)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.loadingSpinner?.applyColors(shouldOverlay = false)

        binding?.swipeRefresh?.also { swipeRefresh ->
            swipeRefresh.setProgressBackgroundColorSchemeColor(swipeRefresh.context.getColorCompat(R.color.pageBackground))
            swipeRefresh.setColorSchemeColors(swipeRefresh.context.getColorCompat(R.color.buttonPrimaryBackground))
            // The first argument false leaves the indicator unscaled. It moves from offset 0 to
            // pull_to_refresh_offset_with_logo pixels.
            swipeRefresh.setProgressViewOffset(
                false,
                0,
                swipeRefresh.resources.getDimensionPixelSize(R.dimen.pull_to_refresh_offset_with_logo)
            )
            // A pull runs the whole of loadContent, which re-registers both observers and requests
            // the page again.
            swipeRefresh.setOnRefreshListener {
                loadContent()
            }
        }

        binding?.navigationBar?.also { navigationBar ->
            navigationBar.setup(viewLifecycleOwner, title)
        }

        // Content is loaded only while the app is online. While offline, the network
        // error is shown only when no page has been delivered yet, so a page that already loaded
        // stays on screen.
        OneApplication.readyState.observe(viewLifecycleOwner) { isLoggedIn ->
            if (isLoggedIn) {
                loadContent()
            } else if(viewModel.pageLiveData.value == null) {
                // only show network error if first load fails
                showNetworkError()
            }
        }
    }

    private fun loadContent() {
        // The spinner replaces the swipe indicator. isRefreshing is cleared so only one progress
        // view shows while the page loads.
        binding?.loadingSpinner?.visibility = View.VISIBLE
        binding?.swipeRefresh?.isRefreshing = false

        // Each call replaces the observers of the last one, so a refresh or login emission never
        // stacks another callback for this view lifecycle.
        viewModel.pageLiveData.removeObservers(viewLifecycleOwner)
        viewModel.errorLiveData.removeObservers(viewLifecycleOwner)
        // Each observer first hides the spinner and the no-result panel, so a page arriving after
        // an error clears the error view. A null result stops there and leaves the current content
        // in place.
        viewModel.pageLiveData.observe(viewLifecycleOwner) { pageResult ->
            binding?.loadingSpinner?.visibility = View.GONE
            binding?.noResultView?.visibility = View.GONE

            val page = pageResult?.data ?: return@observe
            showResults(page)
        }

        viewModel.errorLiveData.observe(viewLifecycleOwner) { errorResult ->
            binding?.loadingSpinner?.visibility = View.GONE
            binding?.noResultView?.visibility = View.GONE

            val error = errorResult ?: return@observe

            // NO_CONNECTION gets the local panel with a downloads button. Every other code goes to
            // showResourceError together with the config repository.
            when (error.code) {
                NetworkErrorCodes.NO_CONNECTION -> {
                    showNetworkError()
                }
                else -> {
                    showResourceError(configRepository, error)
                }
            }
        }

        // Called after both observers are attached, so whatever the request posts reaches them.
        viewModel.getPage(argsDelegate.type)
    }

    /**
     * Runs on the main dispatcher in lifecycleScope. The binding is read again inside the
     * coroutine because the view may be gone by the time it runs. resultsPage is nullable in the
     * binding, and if either is missing the call simply ends.
     */
    private fun showResults(page: PageResponse) = lifecycleScope.launch(Dispatchers.Main) {
        val binding = this@UserAssetsFragment.binding ?: return@launch
        val contentView = binding.resultsPage ?: return@launch

        // Clears views left from an earlier page before the new one is set, so a refresh shows
        // only the latest page.
        contentView.removeAllViews()
        contentView.visibility = View.VISIBLE

        contentView.setPage(page, viewFactory, navigator)
        contentView.setBindingContext(bindingContext)

        // Posted so focus is requested after the views added by setPage are in the hierarchy.
        contentView.post {
            contentView.requestFocus()
        }
    }

    private fun showNetworkError() {
        binding?.noResultView?.apply {
            setTitle(bindingContext.translate("error.networkConnection.title"))
            setDescription(bindingContext.translate("error.networkConnection.message"))
            // Null clears any icon left over from an earlier use of the panel.
            setIconDrawable(null)

            setButton(bindingContext.translate("button.goToDownloads")) {
                onDownloadsClick(it)
            }

            visibility = View.VISIBLE
        }
    }

    /**
     * If the hosting activity implements ButtonActions.ActionListener, it handles the action;
     * otherwise this fragment's navigator does. Either way an internal navigation to DOWNLOADS is
     * sent.
     */
    private fun onDownloadsClick(view: View) {
        val actionListener = activity as? ButtonActions.ActionListener ?: navigator
        actionListener.handleAction(OneActionNavigateInternal.instance("DOWNLOADS"))
    }
}
