/*
 * Shows feed items in a horizontally scrolling RecyclerView and loads them through
 * ContentRepository in a coroutine started from the nearest lifecycle owner, with the request
 * itself on the IO dispatcher. Nothing loads until populate() marks a load as requested.
 * setBindingContext supplies the feed expression, and refresh() and window visibility changes
 * decide whether to reload or hide the parent group. Each loadPage call cancels the running job,
 * stores the new response in pageResponse, and either adds items to the adapter or shows the
 * empty-feed template. The scroll listener asks for later pages, and every finished load
 * reschedules auto-refresh. GridRenderer takes part in measuring, drawing and focus search.
 */
package ui.slider

import android.content.Context
import android.graphics.Canvas
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.SnapHelper
import app.api.NetworkResult
import app.binding.BindingDelegate
import app.binding.GridRenderer
import app.binding.GutterDecoration
import app.extensions.buildBindingContext
import app.extensions.dpToPx
import app.extensions.hasEnabledAccounts
import app.extensions.isLargeScreen
import app.extensions.isMediumScreen
import app.extensions.shouldLoadMore
import app.extensions.takeItems
import app.factory.ViewTags
import actions.ButtonActions
import app.indicator.PaginationIndicator
import logging.Logger
import app.repository.ContentRepository
import app.userdata.UserDataStore
import app.ui.style.findLifecycleOwner
import app.ui.style.findNearestParentGroup
import app.ui.style.pickFocusCandidate
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import slider.adapter.SliderItemAdapter
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.components.RelativePosition
import tv.accedo.one.core.model.components.data.SliderComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.content.PaginatedResponse
import tv.accedo.one.core.network.NetworkErrorCodes
import tv.accedo.one.dynamicui.components.containers.sliderview.helpers.OneSliderRecyclerView
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils
import kotlinx.coroutines.Dispatchers

/**
 * Container view for one SliderComponent. It owns the RecyclerView, its adapter, an optional
 * pagination indicator and the loading state, and it implements ActionBindable so that parents can
 * bind, populate and refresh it.
 */
class OneSliderView(
    context: Context,
    private val s3Config: S3Config,
    private val component: SliderComponent,
    private val emptyFeedTemplate: ContainerTemplate?,
    private val contentRepository: ContentRepository,
    private val viewFactory: ButtonActions,
    private val userDataStore: UserDataStore,
    private val actionListener: ButtonActions.ActionListener,
    private val pageProperties: Map<String, Any>,
    private val containerProperties: Map<String, Any>,
    private val itemTemplateProperties: Map<String, Any>
) : FrameLayout(context), ButtonActions.ActionBindable {

    // Child views
    private val recyclerView = OneSliderRecyclerView(
        context = context,
        sliderComponent = component
    )
    private val adapter = SliderItemAdapter(
        component,
        emptyFeedTemplate,
        viewFactory,
        actionListener,
        pageProperties,
        containerProperties,
        itemTemplateProperties
    )
    /**
     * Created lazily by setupPaginationIndicator only when the component asks for an indicator and
     * the feed has more than one item.
     */
    private var paginationIndicator: PaginationIndicator? = null
    /**
     * Attached at most once, together with the pagination indicator, so the slider snaps one item
     * per page.
     */
    private var snapHelper: SnapHelper? = null

    // Binding context
    private var bindingContext: BindingContext = DefaultBindingElement

    // State
    private var pageResponse: PaginatedResponse? = null
    /**
     * Non-null only while a load coroutine is running. Every exit path of loadPage resets it to
     * null, and the scroll listener reads it to avoid starting a second page load.
     */
    private var loadJob: Job? = null
    /**
     * Set by populate() and never cleared. It lets setBindingContext, refresh and window
     * visibility changes load later even when populate had to skip the load.
     */
    private var loadRequested = false
    /**
     * True when the evaluated feed expression contains "user". Such feeds load only while the user
     * is logged in.
     */
    private var hasUserFeed = false

    // Configuration
    private val pageSize = s3Config.apiConfiguration.pageSize.coerceIn(1, 50)
    /**
     * Int.MAX_VALUE when the component gives no limit. The scroll listener compares it with the
     * item count, and takeItems and shouldLoadMore receive it.
     */
    private val maxItems = ViewFactoryUtils.resolveValue(
        context, component.maxItems, Int.MAX_VALUE
    )
    /**
     * Paging through the feed is used only when the slider is neither centered nor repeated.
     * Otherwise one request fetches a page or the whole feed, and scrolling never loads more.
     */
    private val isPaginated = !component.centerMode && !component.repeated
    /**
     * Login state seen at the previous refresh(), so refresh can tell when the user has just
     * logged in.
     */
    private var wasLoggedIn = userDataStore.isLoggedIn
    private val usesUserData = s3Config.hasEnabledAccounts()

    // refreshRate is given in minutes
    private val refreshIntervalMillis = containerProperties["refreshRate"]
        ?.toString()?.toIntOrNull()?.let { it * 60000L } ?: 0L

    // Bindings
    private val bindingLoader = BindingDelegate(this, component)

    // Layout
    private val sliderLayout = GridRenderer(
        viewGroup = this,
        focusGroupId = recyclerView.hashCode(),
        relativeSizes = component.relativeSizes,
        itemTemplates = component.itemTemplates,
        weightSum = component.weightSum,
        gutter = component.gutter,
        respectItemWeight = true,
        centerItems = component.centerMode,
        isHighlightRow = false,
        pageProperties = pageProperties,
        containerProperties = containerProperties
    )

    /**
     * Sets up the view's id, tag, layout params and content-inset padding, which is converted from
     * dp. It then configures the RecyclerView and its scroll-driven paging, adds the RecyclerView
     * as the first child, and activates the layout.
     */
    init {
        id = View.generateViewId()
        tag = component.id
        layoutParams = ViewFactoryUtils.createLayoutParams(
            context, component.relativeSizes, component.margins, component.weight
        )
        val inset = component.contentInset
        setPadding(
            context.dpToPx(ViewFactoryUtils.resolveValue(context, inset.left, 0)),
            context.dpToPx(ViewFactoryUtils.resolveValue(context, inset.top, 0)),
            context.dpToPx(ViewFactoryUtils.resolveValue(context, inset.right, 0)),
            context.dpToPx(ViewFactoryUtils.resolveValue(context, inset.bottom, 0))
        )
        // Disabling clipping on this view and on the RecyclerView lets items and their decorations
        // draw into the inset padding.
        clipToPadding = false
        clipChildren = false

        recyclerView.adapter = adapter
        recyclerView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        recyclerView.clipToPadding = false
        recyclerView.clipChildren = false
        // Gutter spacing between items
        recyclerView.addItemDecoration(GutterDecoration(sliderLayout.getGutterSize()))
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                val isLoading = loadJob?.isCancelled == false
                // Example: with 20 items, a last visible position of 19 is at least 20 - 1, so the
                // end is reached. Without a LinearLayoutManager the position counts as 0.
                val hasReachedEnd = (recyclerView.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: 0 >= adapter.itemsCount() - 1
                val hasItemsLeft = adapter.itemsCount() < maxItems
                val pageInfo = pageResponse?.pageInfo
                val canLoadMore = pageInfo?.hasMore == true
                if (isPaginated && !isLoading && hasReachedEnd && hasItemsLeft && canLoadMore) {
                    // Requests the page after the last one received, so pageResponse must always
                    // hold the most recent page.
                    loadPage(requireNotNull(pageInfo).page + 1)
                }
            }
        })
        addView(recyclerView)
        sliderLayout.setActive(true)
    }

    // Auto-refresh
    private val refreshRunnable: Runnable = Runnable { refreshFirstPage() }

    /**
     * Clears any pending refresh first, so repeated calls never stack callbacks. A new one is
     * posted only when page 1 said there is nothing more, meaning the whole feed fit in a single
     * page.
     */
    private fun scheduleAutoRefresh() {
        cancelAutoRefresh()
        val pageInfo = pageResponse?.pageInfo
        val isLastPage = pageInfo?.page == 1 && !pageInfo.hasMore
        if (refreshIntervalMillis > 0 && isLastPage) {
            postDelayed(refreshRunnable, refreshIntervalMillis)
        }
    }

    private fun cancelAutoRefresh() = removeCallbacks(refreshRunnable)

    /**
     * Reloads from page 1, and loadPage then replaces the current items unless the data is
     * unchanged.
     */
    private fun refreshFirstPage() = loadPage(1)

    /**
     * Runs after every non-empty load. It creates the indicator and snap helper once and then
     * updates the indicator with the new total, looping when centerMode is set.
     */
    private fun setupPaginationIndicator(total: Int) {
        if (component.paginationIndicator && total > 1) {
            if (paginationIndicator == null) {
                paginationIndicator = PaginationIndicator(context).also {
                    it.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                        // Bottom margin in dp: 32 on large screens, 12 on medium screens,
                        // otherwise 8.
                        val bottomPadding = when {
                            context.isLargeScreen() -> 32
                            context.isMediumScreen() -> 12
                            else -> 8
                        }
                        setMargins(0, 0, 0, context.dpToPx(bottomPadding))
                    }
                    if (snapHelper == null) {
                        snapHelper = PagerSnapHelper()
                        snapHelper?.attachToRecyclerView(recyclerView)
                    }
                    addView(it)
                }
            }
            paginationIndicator?.update(
                rv = recyclerView,
                hiddenChildren = 0,
                looped = component.centerMode,
                totalItems = total
            )
        }
    }

    /**
     * Fetches one page and merges it into the adapter. Cancelling the previous job first means
     * that a refresh or scroll request supersedes a running load. If no lifecycle owner is found,
     * nothing launches and loadJob stays null.
     */
    private fun loadPage(page: Int) {
        loadJob?.cancel()
        loadJob = findLifecycleOwner()?.launch(Dispatchers.Main) {
            val isFirstPage = page == 1
            val feed = bindingContext.evaluate("{{container.feed}}")
            // The feed value read from the container is evaluated again as an expression to get
            // the URL passed to the repository.
            val feedUrl = bindingContext.evaluate(feed)
            val resource = withContext(Dispatchers.IO) {
                // Example: when not paginated and pageSize is 20, a maxItems of 10 fetches a
                // single page of 20, while a maxItems of 30 fetches the entire feed.
                if (isPaginated || maxItems <= pageSize) {
                    contentRepository.getFeedPage(feedUrl, page, pageSize)
                } else {
                    contentRepository.getEntireFeed(feedUrl)
                }
            }
            val newResponse = when (resource) {
                is NetworkResult.Success -> resource.data
                is NetworkResult.Error -> {
                    Logger.warn(
                        "Failed to get page #$page for Slider (${component.id})"
                    )
                    val hasNoItems = adapter.itemsCount() == 0
                    val isNotRetrying = resource.code != NetworkErrorCodes.NO_CONNECTION
                    // The view and its parent group are hidden only when nothing is shown, the
                    // error is not a missing connection, and no auto-refresh could fill the slider
                    // later.
                    if (hasNoItems && isNotRetrying && refreshIntervalMillis == 0L) {
                        setVisibility(View.GONE)
                        findNearestParentGroup()?.visibility = View.GONE
                    }
                    loadJob = null
                    scheduleAutoRefresh()
                    return@launch
                }
            }

            val previousResponse = pageResponse
            // The response is stored before the comparison, so an unchanged feed still updates the
            // page info that paging and auto-refresh read.
            this@OneSliderView.pageResponse = newResponse
            previousResponse?.let {
                if (it.data == newResponse.data) {
                    Logger.debug("The new feed content is the same as the old one")
                    loadJob = null
                    scheduleAutoRefresh()
                    return@launch
                }
            }

            // A first-page result replaces existing items, as after a refresh. Later pages are
            // appended.
            if (isFirstPage && adapter.itemsCount() > 0) {
                sliderLayout.setActive(true)
                adapter.clearItems()
            }
            // The parent group receives the feed bindings as a tag. When the parent is
            // ActionBindable, it is also rebound with this view's context combined with those
            // bindings and then refreshed.
            val containerBindings = newResponse.buildBindingContext(feedUrl)
            findNearestParentGroup()?.let {
                it.setTag(ViewTags.BINDING_CONTEXT, containerBindings)
                if (it is ButtonActions.ActionBindable) {
                    val itemContext = bindingContext + containerBindings
                    it.setBindingContext(itemContext)
                    it.refresh()
                }
            }
            val total = newResponse.pageInfo.total
            if (total == 0) {
                ViewFactoryUtils.showEmptyFeedTemplate(
                    this@OneSliderView,
                    component,
                    bindingContext,
                    containerBindings,
                    emptyFeedTemplate,
                    viewFactory,
                    actionListener,
                    pageProperties,
                    containerProperties,
                    itemTemplateProperties
                )
            } else {
                val items = newResponse.takeItems(maxItems)
                // More pages are announced to the adapter only in paginated mode, and only when
                // shouldLoadMore agrees given maxItems.
                val hasMore = newResponse.shouldLoadMore(maxItems) && isPaginated
                adapter.addItems(items, hasMore)
                recyclerView.setupView(adapter.itemsCount())
                sliderLayout.setActive(false)
                setupPaginationIndicator(total)
            }
            loadJob = null
            scheduleAutoRefresh()
        }
    }

    // ActionBindable
    override fun refresh() {
        // Visibility bindings are updated first. The login and emptiness checks below then decide
        // whether to reload or hide the parent group.
        bindingLoader.updateVisibility()
        if (usesUserData) {
            val wasLoggedIn = wasLoggedIn
            val isLoggedIn = userDataStore.isLoggedIn
            this.wasLoggedIn = isLoggedIn
            if (hasUserFeed) {
                when {
                    // Reloads only on a transition into the logged-in state after populate was
                    // requested. A user feed hides the parent group whenever the user is logged
                    // out.
                    loadRequested && wasLoggedIn != isLoggedIn && isLoggedIn -> populate()
                    !isLoggedIn -> findNearestParentGroup()?.visibility = View.GONE
                }
            }
        }
        if (loadRequested) {
            // A received response with a non-zero total keeps the parent visible. If no response
            // has arrived yet or the total is 0, the parent group is hidden.
            if (pageResponse != null && pageResponse?.pageInfo?.total != 0) {
                return
            }
            findNearestParentGroup()?.visibility = View.GONE
        }
    }

    override suspend fun setBindingContext(bindingContext: BindingContext) {
        this.bindingContext = bindingContext
        // Must run before populate, because populate reads hasUserFeed to decide whether loading
        // has to wait for a login.
        hasUserFeed = bindingContext.evaluate("{{container.feed}}").contains("user")
        bindingLoader.setBindingContext(bindingContext)
        adapter.setBindingContext(bindingContext)
        // Loads now if populate was called earlier but no response has arrived yet.
        if (loadRequested && pageResponse == null) {
            populate()
        }
    }

    override fun populate() {
        loadRequested = true
        // Loading is skipped only for a user feed while logged out, when accounts are enabled.
        // loadRequested stays true so that a later login can start the load through refresh().
        if (!usesUserData || wasLoggedIn || !hasUserFeed) {
            loadPage(page = 1)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The layout draws after the children, so its drawing appears on top of them.
        super.dispatchDraw(canvas)
        sliderLayout.draw(canvas)
    }

    override fun focusSearch(direction: Int): View? {
        // The layout handles focus search first and falls back to the default search through the
        // lambda.
        return sliderLayout.focusSearch(direction) { super.focusSearch(direction) }
    }

    override fun focusSearch(focused: View, direction: Int): View? {
        // pickFocusCandidate receives the default result and may return a different candidate for
        // this direction.
        return pickFocusCandidate(focused, super.focusSearch(focused, direction), direction)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // GridRenderer may change the measure specs before passing them to the default FrameLayout
        // measurement.
        sliderLayout.onMeasure(widthMeasureSpec, heightMeasureSpec) { ws, hs ->
            super.onMeasure(ws, hs)
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // An empty slider that was asked to load retries when its window becomes visible; any other
        // visible slider reschedules auto-refresh, and a hidden one cancels it.
        if (visibility == VISIBLE && adapter.itemsCount() == 0 && loadRequested) {
            // With no response yet the slider loads page 1. With a response that had no items, it
            // only reschedules auto-refresh.
            if (pageResponse == null) {
                loadPage(page = 1)
            } else {
                scheduleAutoRefresh()
            }
        } else if (visibility == VISIBLE) {
            scheduleAutoRefresh()
        } else {
            cancelAutoRefresh()
        }
    }
}
