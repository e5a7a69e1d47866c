/*
 * A vertical layout with a tab strip built from a fetched feed, and below it the content view of
 * the selected tab. populate() sets loadRequested, and loadFeed() resolves the container feed URL
 * from bindingContext, fetches it on the IO dispatcher and passes the items to populateTabs.
 * Selecting a tab calls showTab. showTab builds that position's view once through viewFactory,
 * caches it, swaps it in under the tabs and, on first creation, binds it to a container context
 * that holds the tab's own feed URL. While items is still null, a new binding context or the
 * window becoming visible retries the load.
 */
package multiview

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import app.api.NetworkResult
import app.binding.BindingDelegate
import tk.ElementFactory
import tk.KeyPathException
import app.extensions.ViewUtils
import app.extensions.onMeasured
import app.extensions.getValueByKeyPath
import app.extensions.stringToColorHash
import actions.ButtonActions
import actions.ButtonActions.ActionBindable
import app.factory.ViewTags
import logging.Logger
import app.repository.ContentRepository
import app.ui.style.ButtonTextStyles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement as defaultBindingContext
import tv.accedo.one.core.model.ItemSearchParams
import tv.accedo.one.core.model.components.complex.ContainerComponent
import tv.accedo.one.core.model.components.data.MultiViewComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.config.OneConfig
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.dynamicui.components.containers.multiview.StyledTabLayout
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils
import com.google.android.material.tabs.TabLayout

/**
 * Constructor arguments are kept in private vals. Through ActionBindable, a parent can push a
 * binding context and call refresh and populate.
 */
class MultiView(
    context: Context,
    config: OneConfig,
    component: MultiViewComponent,
    emptyFeedTemplate: ContainerTemplate?,
    contentRepository: ContentRepository,
    viewFactory: ButtonActions,
    actionListener: ButtonActions.ActionListener,
    pageProperties: Map<String, Any>,
    containerProperties: Map<String, Any>,
    itemTemplateProperties: Map<String, Any>
) : LinearLayoutCompat(context), ActionBindable {

    /**
     * Starts as the default element. It is replaced by setBindingContext and gains a "feed"
     * element after each successful load.
     */
    private var bindingContext: BindingContext = defaultBindingContext

    /**
     * Set from restored instance state. A value of 0 or below counts as not restored, so
     * populateTabs falls back to the season lookup.
     */
    private var selectedTabPosition: Int = 0
    /**
     * Keyed by tab position. showTab binds a view only when its position is absent here, so
     * clearing the cache forces new views to be created and bound.
     */
    private val viewCache: SparseArray<View> = SparseArray()
    private val contentRepository: ContentRepository = contentRepository
    private val actionListener: ButtonActions.ActionListener = actionListener

    /**
     * Indexed by tab position in showTab, so its order must match the order in which tabs are
     * added.
     */
    private var tabItems: MutableList<ContentItem> = ArrayList()
    /**
     * Stays null until a feed response succeeds. Together with loadRequested, a null value makes
     * setBindingContext and onWindowVisibilityChanged try the load again.
     */
    private var items: List<ContentItem>? = null

    private val tabLayout: StyledTabLayout = StyledTabLayout(context)
    private val component: MultiViewComponent = component
    private val emptyFeedTemplate: ContainerTemplate? = emptyFeedTemplate
    private val viewFactory: ButtonActions = viewFactory
    private val pageProperties: Map<String, Any> = pageProperties
    private val containerProperties: Map<String, Any> = containerProperties
    private val itemTemplateProperties: Map<String, Any> = itemTemplateProperties

    /**
     * Only populate sets this, so no fetch is retried before the first populate.
     */
    private var loadRequested: Boolean = false
    private val dataBinder = BindingDelegate(this, component)

    init {
        // Android saves and restores instance state only for views with an id, so the id is
        // derived from the component id.
        this.id = component.id.stringToColorHash()
        this.layoutParams = ViewFactoryUtils.createLayoutParams(
            context,
            component.relativeSizes,
            component.margins,
            component.weight
        )

        this.orientation = LinearLayoutCompat.VERTICAL

        // Each side is parsed with a default of 0 and then converted from dp to px.
        this.setPadding(
            ViewUtils.dpToPx(
                context,
                ViewFactoryUtils.parseDimension(context, component.paddings.left, 0)
            ),
            ViewUtils.dpToPx(
                context,
                ViewFactoryUtils.parseDimension(context, component.paddings.top, 0)
            ),
            ViewUtils.dpToPx(
                context,
                ViewFactoryUtils.parseDimension(context, component.paddings.right, 0)
            ),
            ViewUtils.dpToPx(
                context,
                ViewFactoryUtils.parseDimension(context, component.paddings.bottom, 0)
            )
        )

        tabLayout.tag = component.id
        tabLayout.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
        )
        tabLayout.tabGravity = TabLayout.GRAVITY_START

        // The tab strip is always child 0, and tab content views are added after it.
        addView(tabLayout)
    }

    private fun populateTabs(
        context: BindingContext,
        feedItems: List<ContentItem>
    ) {
        // Clearing first also drops earlier listeners, so repeated loads do not stack several
        // onTabSelected handlers.
        clearTabs()

        tabItems.addAll(feedItems)
        // The listener is registered before any tab is added, because TabLayout selects the first
        // tab added to an empty layout. That selection then shows position 0 through showTab.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab) {
                // do nothing
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // do nothing
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // When the view is not yet attached, the tab is shown once this view has been
                // measured.
                if (parent != null && isAttachedToWindow) {
                    showTab(context, tab.position)
                } else {
                    this@MultiView.onMeasured {
                        showTab(context, tab.position)
                    }
                }
            }
        })

        // Each tab title is evaluated against the context extended with that tab's feed item.
        feedItems.forEach { feedItem ->
            tabLayout.addTab(tabLayout.newTab().setText(
                context
                    .plusElement(feedItem)
                    .evaluate(component.viewTitle, component.viewTitle)
            ))
        }

        // Lookup desired season via keypath
        val desiredItemSearchParams =
            context.variables.getValueByKeyPath(
                "itemSearchParams".split(".")
            ) as? ItemSearchParams

        // A restored position above 0 wins over the season lookup.
        var tabToSelect = selectedTabPosition

        // If selected tab position is not restored, check params for further info
        if (tabToSelect <= 0) {
            // -1 means "select nothing explicitly". Example: no restored position, requested
            // season 2, feed seasons [1, 2, 3]; indexOfFirst returns 1, so tab 1 is selected. A
            // season that is not found gives -1 and leaves tab 0 shown.
            tabToSelect = -1
            if (desiredItemSearchParams != null && desiredItemSearchParams.season > 0) {
                tabToSelect = feedItems.indexOfFirst { feedItem ->
                    feedItem.seasonNumber == desiredItemSearchParams.season
                }
            }
        }

        // Position 0 is skipped because adding the first tab already selected it.
        if (tabToSelect > 0) {
            viewCache.clear()

            val selectedTab = tabLayout.getTabAt(tabToSelect)
            selectedTab?.select()
        }
    }

    private fun clearTabs() {
        // Removes the shown content view and resets the tabs, cache and item list, leaving only
        // the tab strip as a child.
        currentView?.let { removeView(it) }
        currentView = null
        viewCache.clear()
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.removeAllTabs()
        tabItems.clear()
    }

    private var currentView: View? = null

    /**
     * Evaluates twice: "{{container.feed}}" yields the feed template, and the second evaluation
     * resolves bindings inside it to the URL. Any result other than Success leaves items null, so
     * the load can be retried.
     */
    private fun loadFeed() {
        try {
            val feed = bindingContext.evaluate("{{container.feed}}")
            val fullFeedUrl = bindingContext.evaluate(feed)

            // If no lifecycle scope is found, nothing is fetched and items stays null.
            ButtonTextStyles.findLifecycleScope(this@MultiView)?.launch(Dispatchers.Main) {
                val feedResponse = withContext(Dispatchers.IO) {
                    contentRepository.getEntireFeed(fullFeedUrl)
                }

                if (feedResponse is NetworkResult.Success) {
                    items = feedResponse.data.data

                    // The "feed" element lets tab titles and child views read the collection and
                    // the pageInfo.
                    bindingContext = bindingContext.plusElement(
                        ElementFactory.create(
                            "feed", mapOf(
                                "collection" to feedResponse.data.collection,
                                "pageInfo" to feedResponse.data.pageInfo
                            )
                        )
                    )

                    populateTabs(bindingContext, feedResponse.data.data)
                }
            }
        } catch (exception: KeyPathException) {
            Logger.logException(exception, "Lookup for container.feed from bindingContext failed!")
        }
    }

    private fun showTab(bindingContext: BindingContext, position: Int) {
        // Checked before the view is inserted, so only the first display of a position binds its
        // view.
        val cached = viewCache.indexOfKey(position) >= 0

        if (viewCache.get(position) == null) {
            viewCache.put(
                position,
                viewFactory.createView(
                    context,
                    component.component,
                    emptyFeedTemplate,
                    actionListener,
                    pageProperties,
                    containerProperties,
                    itemTemplateProperties
                )
            )
        }

        val view = viewCache.get(position)

        // The previous tab's view leaves the layout but stays in viewCache for later reuse.
        currentView?.apply {
            removeViewInLayout(this)
        }

        currentView = view

        val oldParams = view.layoutParams
        // The view is re-added with LinearLayoutCompat params that keep its own margins.
        val newParams = LayoutParams(if (oldParams is ViewGroup.MarginLayoutParams) oldParams else null)
        addView(view, newParams)

        if (!cached) {
            ButtonTextStyles.findLifecycleScope(this@MultiView)?.launch(Dispatchers.Main) {
                try {
                    // Adding the tab's item lets component.feed resolve a per-tab URL.
                    val viewBindingContext = bindingContext.plusElement(tabItems[position])

                    val feedUrl = viewBindingContext.evaluate(component.feed)

                    // The container map is copied, so the change below does not alter the map held
                    // in bindingContext.
                    val containerUnwrappedContext =
                        (bindingContext.variables.getValueByKeyPath("container".split(".")) as? Map<String, Any?>
                            ?: throw KeyPathException("KeyPath lookup for path '" + "container" + "' has failed."))
                            .toMutableMap()
                    containerUnwrappedContext["feed"] = feedUrl

                    // update container tag ViewTags.CONTAINER_COMPONENT current instance with new feed url binding
                    val containerComponentFromActiveDOM =
                        ButtonTextStyles.findParentContainer(this@MultiView)?.getTag(ViewTags.CONTAINER_COMPONENT)
                    // The enclosing container's tagged component gets a copy whose data points at
                    // this tab's feed, so later reads of that tag see the current tab.
                    if (containerComponentFromActiveDOM is ContainerComponent) {
                        val fixedContainerComponent =
                            containerComponentFromActiveDOM.copy(data = ContainerComponent.Data(feedUrl))
                        ButtonTextStyles.findParentContainer(this@MultiView)
                            ?.setTag(ViewTags.CONTAINER_COMPONENT, fixedContainerComponent)
                    }

                    // The view is bound first, then refreshed and populated, so populate runs with
                    // the per-tab container.
                    if (view is ActionBindable) {
                        view.setBindingContext(
                            bindingContext.plusElement(
                                ElementFactory.create(
                                    "container",
                                    containerUnwrappedContext
                                )
                            )
                        )
                        view.refresh()
                        view.populate()
                    }
                } catch (e: KeyPathException) {
                    // Also reached when the container lookup above throws. The view stays shown
                    // but unbound.
                    Logger.logError("bindTo for OneMultiView failed - couldn't find parent container ActionBindable")
                }
            }
        }
    }

    override fun refresh() {
        // Only the current view is refreshed; cached views of other tabs are not.
        dataBinder.updateVisibility()
        if (currentView is ActionBindable) {
            (currentView as ActionBindable).refresh()
        }
    }

    /**
     * Only the current view receives the new context; cached views keep the one they were bound
     * with.
     */
    override suspend fun setBindingContext(bindingContext: BindingContext) {
        this.bindingContext = bindingContext
        dataBinder.setBindingContext(bindingContext)

        if (currentView is ActionBindable) {
            (currentView as ActionBindable).setBindingContext(bindingContext)
        }

        // A populate that ran before the context could resolve the feed is repeated here.
        if (loadRequested && items == null) {
            populate()
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // A Bundle is expected because onSaveInstanceState wraps the superclass state under
        // "superState".
        if (state is Bundle) {
            selectedTabPosition = state.getInt("selectedTabPosition", 0)

            val superState = state.getParcelable<Parcelable>("superState")
            super.onRestoreInstanceState(superState)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        return Bundle().apply {
            // Save current tab selection
            putInt("selectedTabPosition", tabLayout.selectedTabPosition)

            // Save state from super
            putParcelable("superState", super.onSaveInstanceState())
        }
    }

    // Called when root view of Activity is visible (on) or not (off)
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        // Reloads on becoming visible only after a populate whose load has not yet produced items.
        if (visibility == VISIBLE && items == null && loadRequested) {
            loadFeed()
        }
    }

    override fun populate() {
        // Each populate fetches the feed again and rebuilds every tab.
        super.populate()

        loadRequested = true

        loadFeed()
    }
}
