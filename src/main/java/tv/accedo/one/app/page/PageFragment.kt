/*
 * Loads and shows one server-driven page. onViewCreated wires pull-to-refresh, observes the view
 * model's page result and starts a load. Each load sets the status to LOADING and shows the
 * spinner; a result hides the spinner and leads either to showPage or to showError. showPage
 * builds pageContext from the page template, the page's items and the search params, styles the
 * navigation bar, and runs ShowPageCoroutine before tracking the screen view. The accessor
 * functions hand the button actions, navigator, context and saved scroll to code that is given
 * this fragment, and scrollY carries the scroll across view recreation and saved state.
 */
package tv.accedo.one.app.page

import actions.ButtonActions
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.api.NetworkResult
import app.databinding.PageFragmentBinding
import app.extensions.ViewUtils
import app.extensions.getColorCompat
import app.navigation.NavigationListener
import app.pageargs.PageFragmentArgs
import app.pageargs.PageFragmentBase
import app.repository.ConfigRepository
import com.farmjournalradio.my.farm.radio.R
import kotlinx.coroutines.launch
import tk.DictionaryElement
import tk.ElementFactory
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.NavBar
import tv.accedo.one.core.model.components.complex.PageResponse
import tv.accedo.one.core.model.components.template.PageTemplate
import tv.accedo.one.core.model.components.template.toBindable
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.network.NetworkErrorCodes

/**
 * The server-driven page: loads the page of [PageFragmentArgs.pageId] (and the item the args name)
 * and shows its containers in the page view. [status] tells when the page is shown or failed.
 */
class PageFragment : PageFragmentBase() {

    lateinit var configRepository: ConfigRepository

    lateinit var navigationListenerFactory: NavigationListener.NavigationListenerFactory

    lateinit var analytics: OneAnalytics

    lateinit var buttonActions: ButtonActions

    var binding: PageFragmentBinding? = null
        private set

    /**
     * Fragment-scoped, so it outlives the view; its LiveData hands the latest result to each new
     * view's observer.
     */
    private val viewModel: PageViewModel by viewModels()
    private val args: PageFragmentArgs by navArgs()

    /**
     * Kept public beside the read-only status so code that is given this fragment can set it.
     */
    val pageStatus = MutableLiveData<PageStatus>()
    val status: LiveData<PageStatus> = pageStatus

    /**
     * Starts as the bare default context and is replaced by each showPage; navBarStyle reads it,
     * so it must be assigned first.
     */
    private var pageContext: BindingContext = DefaultBindingElement
    private var scrollY = 0

    /**
     * Lazy because it needs an attached context and the nav controller.
     */
    private val navigator: NavigationListener by lazy {
        navigationListenerFactory.create(requireContext(), findNavController(), requestActivityForResult)
    }

    fun buttonActions(): ButtonActions = buttonActions

    fun navigationListener(): NavigationListener = navigator

    fun bindingContext(): BindingContext = pageContext

    fun savedScrollY(): Int = scrollY

    fun onPageReady() {
        binding?.pageView?.requestFocus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A saved bundle wins; otherwise the value kept in onDestroyView is used, for example when
        // returning from the back stack with the fragment instance still alive.
        scrollY = savedInstanceState?.getInt(KEY_SCROLL_Y) ?: scrollY
        binding = PageFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.loadingSpinner?.applyColors(false)
        binding?.swipeRefresh?.also { swipeRefresh ->
            swipeRefresh.setProgressBackgroundColorSchemeColor(requireContext().getColorCompat(R.color.pageBackground))
            swipeRefresh.setColorSchemeColors(requireContext().getColorCompat(R.color.buttonPrimaryBackground))
            swipeRefresh.setOnRefreshListener {
                // The pull indicator is dismissed at once because loadPage shows the regular
                // spinner; the reload is forced.
                swipeRefresh.isRefreshing = false
                loadPage(true)
            }
        }
        viewModel.pageLiveData.observe(viewLifecycleOwner) { result ->
            binding?.loadingSpinner?.visibility = View.GONE
            when (result) {
                is NetworkResult.Success -> showPage(result.data.first, result.data.second ?: args.contentItem, result.data.third)
                is NetworkResult.Error -> showError(result)
            }
        }
        loadPage(false)
    }

    override fun onResume() {
        super.onResume()
        // Only a shown page is reported here, so resuming during a load or after an error tracks
        // nothing.
        if (pageStatus.value == PageStatus.READY) {
            analytics.track("screen.view", pageContext)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the live scroll while a view exists, else the value kept when the view was
        // destroyed.
        outState.putInt(KEY_SCROLL_Y, binding?.pageView?.scrollY ?: scrollY)
    }

    override fun onDestroyView() {
        // Read before the binding is dropped, since the scroll position is lost with the view.
        scrollY = binding?.pageView?.scrollY ?: scrollY
        binding = null
        super.onDestroyView()
    }

    private fun loadPage(force: Boolean) {
        pageStatus.value = PageStatus.LOADING
        binding?.noResult?.visibility = View.GONE
        binding?.loadingSpinner?.visibility = View.VISIBLE
        viewModel.requestPage(args, force)
    }

    private fun showPage(page: PageResponse, item: ContentItem?, collectionItem: ContentItem?) {
        val binding = binding ?: return
        // The template is picked by device type and may be null; every later use handles null.
        val template = page.pageComponent.pageTemplates.template[ViewUtils.deviceType(context)]
        // Elements are added in this order, so later ones sit on top; listOfNotNull drops absent
        // parts, and the collection item is used in place of the item when both exist.
        pageContext = listOfNotNull(
            template.toBindable(),
            // Navigation tells the home page by the page component's id.
            ElementFactory.create("page", mapOf("componentId" to page.pageComponent.id)),
            collectionItem ?: item,
            args.itemSearchParams?.let { ElementFactory.create("itemSearchParams", it) }
        ).fold<DictionaryElement, BindingContext>(DefaultBindingElement) { context, element -> context.plusElement(element) }
            // The screen's title is the template's, evaluated with the page's item as the bar does.
            .let { it.plusElement(ElementFactory.create("screen", mapOf("title" to template?.getTitle()?.let(it::evaluate), "type" to "page"))) }
        binding.noResult.visibility = View.GONE
        binding.pageView.visibility = View.VISIBLE
        val navBarStyle = template.navBarStyle()
        // The bar shows the page's title at once: ShowPageCoroutine's post styles it again only if the
        // page has been laid out by then and does not scroll.
        binding.navigationBar?.applyStyle(navBarStyle)
        // Runs on the view's scope, so if the view is destroyed first the page is not tracked as
        // viewed.
        viewLifecycleOwner.lifecycleScope.launch {
            ShowPageCoroutine(binding.pageView, page, this@PageFragment, navBarStyle)()
            analytics.track("screen.view", pageContext)
        }
    }

    private fun showError(error: NetworkResult.Error<*>) {
        // Example: a NO_CONNECTION error shows the texts under "error.networkConnection.title" and
        // "error.networkConnection.message"; any other code uses the "error.generic" keys.
        val key = if (error.code == NetworkErrorCodes.NO_CONNECTION) "error.networkConnection" else "error.generic"
        binding?.pageView?.visibility = View.GONE
        binding?.noResult?.apply {
            setTitle(DefaultBindingElement.translate("$key.title"))
            setDescription(DefaultBindingElement.translate("$key.message"))
            visibility = View.VISIBLE
        }
        pageStatus.value = PageStatus.ERROR
    }

    /**
     * Defaults to an opaque bar with a text center; the center value is the configured one, else
     * the title, else an empty string, evaluated with the current pageContext.
     */
    private fun PageTemplate?.navBarStyle() = NavBar.NavBarStyle(
        background = this?.getNavBarStyleBackground() ?: NavBar.NavBarStyle.Background.OPAQUE,
        center = NavBar.NavBarStyle.Item(
            type = this?.getNavBarStyleCenterType() ?: NavBar.NavBarStyle.Item.TEXT,
            // The bar evaluates in the global context, which has no page item: the page's context does it here.
            value = pageContext.evaluate(this?.getNavBarStyleCenterValue() ?: this?.getTitle().orEmpty())
        )
    )

    companion object {
        private const val KEY_SCROLL_Y = "page_scroll_y"

        enum class PageStatus {
            LOADING,
            READY,
            ERROR
        }
    }
}
