/*
 * A vertical LinearLayout that fetches a paginated content feed through ContentRepository and
 * shows its items as rows, but the rows are not its own children: they are inserted into the
 * scrolling parent directly after the enclosing container view. populate(), a window becoming
 * visible or a login change in setBindingContext starts loadFeed, which fetches on the IO
 * dispatcher, stores the response and its feed binding context, schedules a timed refresh, updates
 * the nearest parent group and then posts showItems. showItems builds or extends OneGridRow rows,
 * queues each item, appends a LoadingRowView when more pages follow, and addNewRows attaches every
 * row that has no parent yet. The rows list, response, refreshRequested, lastUserState and
 * focusedRowIndex are shared by these paths, and nothing loads until populate() has set
 * refreshRequested.
 */
package app.gridview.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner
import app.api.NetworkResult
import app.binding.BindingDelegate
import tk.ElementFactory
import app.extensions.onMeasured
import app.extensions.buildBindingContext
import app.extensions.hasEnabledAccounts
import app.extensions.shouldLoadMore
import app.extensions.takeItems
import logging.Logger
import app.repository.ContentRepository
import actions.ButtonActions
import app.factory.ViewTags
import app.userdata.UserDataStore
import app.ui.style.findNearestParentGroup
import app.ui.style.findParentGroupOutsidePage
import app.ui.style.findLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.data.GridComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.content.PaginatedResponse
import tv.accedo.one.core.network.NetworkErrorCodes
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils

class OneGridView(
  context: Context,
  private val s3Config: S3Config,
  private val component: GridComponent,
  private val emptyFeedTemplate: ContainerTemplate?,
  private val contentRepository: ContentRepository,
  private val viewFactory: ButtonActions,
  private val userDataStore: UserDataStore,
  private val actionListener: ButtonActions.ActionListener,
  private val pageProperties: Map<String, Any>,
  private val containerProperties: Map<String, Any>,
  private val itemTemplateProperties: Map<String, Any>
) : LinearLayout(context), ButtonActions.ActionBindable {

  /**
   * Last successful page, null until the first load succeeds; it decides between first load and
   * scheduled refresh and lets loadFeed detect unchanged content.
   */
  private var response: PaginatedResponse? = null
  /**
   * Set only by populate(); gates loading on visibility and binding-context changes and the hiding
   * done in refresh().
   */
  private var refreshRequested = false
  /**
   * True when the evaluated feed expression contains "user"; with isPaginated such a feed loads
   * only while logged in.
   */
  private var userFeed = false
  /**
   * Login state seen at the previous setBindingContext, compared against the current one to detect
   * a log-in.
   */
  private var lastUserState: Boolean
  private val isPaginated: Boolean
  private var bindingContext: BindingContext

  companion object

  /**
   * Built from the "refreshRate" container property, read as whole minutes: "5" gives 300000 ms; a
   * missing or non-integer value gives 0, which disables refreshing.
   */
  private val refreshIntervalMillis: Long
  /**
   * Reloads page 1 with shouldHideFeedOnError false, so a failed refresh reschedules itself
   * instead of hiding the grid.
   */
  private val refreshRunnable: Runnable

  private val feedBinder = BindingDelegate(
    view = this,
    oneComponent = component
  )

  /**
   * Rows in display order, possibly ending with a LoadingRowView; their parent is the scrolling
   * parent, not this view.
   */
  private val rows = mutableListOf<ViewGroup>()
  private var feedContext: BindingContext
  /**
   * Index of the row that held focus when rows were last removed, -1 for none; addNewRows gives
   * focus back to the row at that index.
   */
  private var focusedRowIndex: Int
  private val pageSize: Int
  private val maxItems: Int
  private val usesFocusRing: Boolean
  private val weightColumns: Int

  init {
    weightColumns = ViewFactoryUtils.columnWeight(context, component.weightSum).toInt()
    usesFocusRing = ViewFactoryUtils.supportsFocusRing(component, context)
    bindingContext = DefaultBindingElement
    feedContext = ElementFactory.createContext()
    // Keeps the page size between the column count and 50: a configured 100 with 4 columns gives
    // 50, a configured 2 gives 4; coerceIn throws if weightColumns exceeds 50.
    pageSize = s3Config.apiConfiguration.pageSize.coerceIn(weightColumns, 50)
    maxItems = ViewFactoryUtils.clampedMaxItems(context, component.maxItems, Int.MAX_VALUE)
    focusedRowIndex = -1
    lastUserState = userDataStore.isLoggedIn
    isPaginated = s3Config.hasEnabledAccounts()
    refreshIntervalMillis = containerProperties["refreshRate"]
      ?.toString()
      ?.toIntOrNull()
      ?.let { minutes -> minutes * 60_000L }
      ?: 0L

    id = View.generateViewId()
    layoutParams = ViewFactoryUtils.createLayoutParams(context, component.relativeSizes, component.margins, component.weight)
    orientation = VERTICAL

    val maxRows = ViewFactoryUtils.maxRows(component, context)
    // Number of placeholder rows is 4 minus maxRows, but at least one: maxRows 1 gives 3 rows,
    // maxRows 4 or more gives 1.
    val maxRowsInt = 4 - maxRows
    val rowsToBeCreated = maxOf(maxRowsInt, 1)

    for (rowCount in 1..rowsToBeCreated) {
      val view = OneGridRow(context)
      view.layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
      )

      view.configure(
        component = component,
        containerTemplate = emptyFeedTemplate,
        focusGroupId = hashCode(),
        viewFactory = viewFactory,
        actionListener = actionListener,
        allowMultipleRows = usesFocusRing && rowCount == 1,
        pageProperties = pageProperties,
        containerProperties = containerProperties,
        itemTemplateProperties = itemTemplateProperties
      )

      if (rowCount == rowsToBeCreated) {
        // We're about to create the last row: it'll always have the bottom margin excluded...
        val marginBottom = 0
        val layoutParams = view.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
          // setMargins replaces all four margins, so the left, top and right margins become 0 as
          // well.
          layoutParams.setMargins(0, 0, 0, marginBottom)
        }
      }

      rows.add(view)
    }

    refreshRunnable = Runnable { loadFeed(1, false) }
  }

  private suspend fun showItems(
    response: PaginatedResponse
  ) {
    val limitedItems = response.takeItems(maxItems)

    // An empty result replaces the rows with the empty-feed template instead of showing nothing.
    if (limitedItems.isEmpty()) {
      Logger.d("There are no items. Hiding container.")
      hideContainer()
      return
    }

    if (response.shouldLoadMore(maxItems)) {
      Logger.d("There are ${limitedItems.size} new items, with more pages to fetch.")

    } else {
      Logger.d("There are ${limitedItems.size} new items. No more pages.")
    }

    // Page 1 replaces everything: rows are detached from the scrolling parent (recording the
    // focused index) and the list is emptied.
    if (response.pageInfo.page == 1) {
      // Reset: it's the first page of results
      removeAllRows()
      rows.clear()

    } else {
      // Next page: remove all the previous "loading" rows
      val scrollingParent = findParentGroupOutsidePage()?.parent as? ViewGroup
      rows.filterIsInstance<LoadingRowView>().forEach {
        scrollingParent?.removeView(it)
        rows.remove(it)
      }
    }

    // Create & add new rows as necessary
    var row = rows.lastOrNull() as? OneGridRow
    limitedItems.forEachIndexed { index, item ->
      if (row?.isFull() != false) {
        val newRow = OneGridRow(context)
        newRow.layoutParams = LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT
        )

        newRow.configure(
          component = component,
          containerTemplate = emptyFeedTemplate,
          focusGroupId = hashCode(),
          viewFactory = viewFactory,
          actionListener = actionListener,
          allowMultipleRows = usesFocusRing && rows.isEmpty() && row == null,
          pageProperties = pageProperties,
          containerProperties = containerProperties,
          itemTemplateProperties = itemTemplateProperties
        )

        newRow.setTag(ViewTags.GRID, component)
        newRow.setTag(ViewTags.FEED, feedContext)
        newRow.setBindingContext(bindingContext)

        rows.add(newRow)
        row = newRow
      }
      // Absolute position of the item in the whole feed: page 3 with pageSize 20 and index 5 gives
      // 45.
      val indexInFeed = (response.pageInfo.page - 1) * response.pageInfo.pageSize + index
      row?.queueItem(indexInFeed, item)
    }

    if (response.shouldLoadMore(maxItems)) {
      // Placeholder shown at the end while more pages exist, bound to this grid and the next page
      // number.
      val view = LoadingRowView(context)
      view.bind(this, response.pageInfo.page + 1)
      rows.add(view)
    } else {
      val layoutParams = row?.layoutParams
      if (layoutParams is ViewGroup.MarginLayoutParams) {
        val marginBottom = 0
        layoutParams.setMargins(0, 0, 0, marginBottom)
      }
    }

    // Only rows created above have no parent yet, so only they are attached.
    addNewRows()
  }

  private fun removeAllRows() {
    Logger.d("Removing all rows.")
    // Without a scrolling parent nothing is detached and focusedRowIndex is left unchanged.
    val scrollingParent = findParentGroupOutsidePage()?.parent as? ViewGroup ?: return
    focusedRowIndex = rows.indexOfFirst { it.hasFocus() }
    rows.forEach { scrollingParent.removeView(it) }
  }

  private fun scheduleRefresh() {
    // Cancelling first keeps at most one pending refresh callback.
    cancelRefresh()

    val pageInfo = response?.pageInfo ?: return
    // Only a feed that fits in a single page is refreshed on a timer; multi-page feeds are never
    // reloaded automatically.
    val shouldRefresh = (pageInfo.page == 1 && !pageInfo.hasMore)

    if (refreshIntervalMillis > 0 && shouldRefresh) {
      postDelayed(refreshRunnable, refreshIntervalMillis)
    }
  }

  private fun cancelRefresh() {
    removeCallbacks(refreshRunnable)
  }

  override fun refresh() {
    feedBinder.updateVisibility()
    // Once populated, hides the nearest parent group when no response exists yet or the feed
    // reports zero items.
    if (refreshRequested && (response == null || response?.pageInfo?.total == 0)) {
      findNearestParentGroup()?.visibility = GONE
    }
  }

  override suspend fun setBindingContext(bindingContext: BindingContext) {
    this.bindingContext = bindingContext
    userFeed = bindingContext.evaluate("{{container.feed}}").contains("user")
    feedBinder.setBindingContext(bindingContext)

    // A logged-in transition reloads a user feed; while logged out a user feed's parent group is
    // hidden.
    if (isPaginated) {
      val oldUserState = lastUserState
      lastUserState = userDataStore.isLoggedIn

      if (userFeed) {
        if (refreshRequested && oldUserState != lastUserState && lastUserState) {
          populate() // load with user data
        } else if (!lastUserState) {
          findNearestParentGroup()?.visibility = GONE
        }
      }
    }

    // Loads the feed if populate() was already called but no response has arrived yet.
    if (refreshRequested && response === null) {
      populate() // load without user data
    }
  }

  fun getFeedContext(): BindingContext {
    return feedContext
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    // Rows are re-added only when the lifecycle is RESUMED at attach time, and only after
    // measurement so the bounds used by addNewRows are valid.
    val isActivityRecreating = findViewTreeLifecycleOwner()?.lifecycle?.currentState == Lifecycle.State.RESUMED
    if (isActivityRecreating) {
      onMeasured {
        if (isAttachedToWindow) {
          removeAllRows()
          addNewRows()
        }
      }
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()

    // Rows are detached but kept in the list, so a later attach can insert them again.
    val isActivityPaused = findViewTreeLifecycleOwner()?.lifecycle?.currentState == Lifecycle.State.RESUMED
    if (isActivityPaused) {
      removeAllRows()
    }
  }

  override fun onWindowVisibilityChanged(visibility: Int) {
    super.onWindowVisibilityChanged(visibility)

    // A hidden window or an unpopulated grid stops any pending refresh.
    if (visibility != VISIBLE || !refreshRequested) {
      cancelRefresh()
      return
    }

    // The feed was not loaded yet
    if (response == null) {
      loadFeed(1)
    } else {
      scheduleRefresh()
    }
  }

  /**
   * Populate this component with content
   */
  override fun populate() {
    refreshRequested = true

    // Loading is skipped only for a user feed, with isPaginated true, while logged out.
    if (!isPaginated || lastUserState || !userFeed) {
      loadFeed(1)
    }
  }

  /**
   * Adds the rows that are not attached yet below the container view.
   * @note The row at the index that held the focus when the rows were removed gets the focus again.
   */
  private fun addNewRows() {
    val containerView = findParentGroupOutsidePage()
    if (containerView === null) {
      Logger.d("Failed to add new rows, containerView is not available.")
      return
    }

    val scrollingParent = containerView.parent as? ViewGroup
    if (scrollingParent === null) {
      Logger.d("Failed to add new rows, scrollingParent is not available.")
      return
    }

    if (!isAttachedToWindow) {
      Logger.d("Failed to add new rows, the view isn't attached to a window.")
      return
    }

    if (rows.isEmpty()) {
      Logger.d("Failed to add new rows, existing rows are empty.")
      return
    }

    // Space left in the container view below this view
    val rect = Rect()
    getDrawingRect(rect)
    containerView.offsetDescendantRectToMyCoords(this, rect)
    // Space below this view inside the container: a container 600 high with this view at top 100,
    // 300 high and a bottom margin of 20 gives 220; rows are shifted up by that much to sit right
    // below this view.
    val leftOverSpace = containerView.measuredHeight - rect.top - measuredHeight + (
        (containerView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)

    // Layout children
    val indexOfContainerInHierarchy = scrollingParent.indexOfChild(containerView)
    val addedIndexes = mutableListOf<Int>()

    rows.forEachIndexed { rowIndex, view ->
      if (view.parent === null) {
        // Horizontal padding matching this view's bounds
        view.setPadding(rect.left, 0, containerView.measuredWidth - rect.right, 0)

        // Move the row up by the space left below this view
        view.translationY = -leftOverSpace.toFloat()

        // Position rows after the Container view
        val targetIndex = indexOfContainerInHierarchy + rowIndex + 1
        addedIndexes.add(targetIndex)
        scrollingParent.addView(view, targetIndex)

        // Restore the focus of the previously focused row
        if (rowIndex == focusedRowIndex) {
          view.requestFocus()
        }
      }
    }

    if (addedIndexes.isNotEmpty()) {
      Logger.d("Adding new row(s) to index(es): ${addedIndexes.joinToString()}.")
    }
  }

  /**
   * Runs on the main thread; returns null without doing anything when no lifecycle owner is found.
   */
  private fun hideContainer() = findLifecycleOwner()?.launch(Dispatchers.Main) {
    removeAllRows()
    rows.clear()

    ViewFactoryUtils.populateEmptyFeed(this@OneGridView, component, bindingContext, getFeedContext(),
      emptyFeedTemplate, viewFactory, actionListener, pageProperties, containerProperties,
      itemTemplateProperties)
  }

  /**
   * @param pageNumber the page number: starts from `1` (one)
   *
   * @param shouldHideFeedOnError if set to `true` the grid container is hidden in
   * case of an error, otherwise a refresh is scheduled
   *
   */
  fun loadFeed(pageNumber: Int, shouldHideFeedOnError: Boolean = true) = findLifecycleOwner()
    ?.launch(Dispatchers.Main) {
      Logger.d("Loading feed for page $pageNumber")

      // The feed property is evaluated once to get an expression and again to resolve that
      // expression into the feed path.
      val feed = bindingContext.evaluate("{{container.feed}}")
      val feedPath = bindingContext.evaluate(feed)
      val response = withContext(Dispatchers.IO) {
        contentRepository.getFeedPage(
          feedPath,
          pageNumber,
          pageSize
        )
      }

      if (response is NetworkResult.Error) {
        when (response.code) {
          // With no connection the current rows stay and no refresh is scheduled.
          NetworkErrorCodes.NO_CONNECTION -> {
            // no network: keep the current state
          }
          else -> if (shouldHideFeedOnError) {
            hideContainer()
          } else {
            scheduleRefresh()
          }
        }

        Logger.w("Failed to get feed for Grid (${component.id})")
        return@launch
      }

      if (response is NetworkResult.Success) {
        val _response = response.data
        // Only compares against a previous response; the first successful load is never treated as
        // unchanged.
        val sameFeed = this@OneGridView.response != null && this@OneGridView.response?.data == _response.data

        this@OneGridView.response = _response
        feedContext = _response.buildBindingContext(feedPath)
        // Scheduled before the unchanged-content check so an identical feed still gets its next
        // timed refresh.
        scheduleRefresh()

        if (sameFeed) {
          Logger.w("The new feed content is the same as the old one")
          return@launch // no updates required
        }

        // Update Context in the Visibility parent
        findNearestParentGroup()?.run {
          setTag(ViewTags.FEED, getFeedContext())
          val bindable = this as? ButtonActions.ActionBindable
          bindable?.setBindingContext(bindingContext.plusContext(getFeedContext()))
          bindable?.refresh()
        }

        // Defers building rows until after the current message, then starts a coroutine because
        // showItems suspends.
        post {
          findLifecycleOwner()?.launch(Dispatchers.Main) {
            showItems(_response)
          }
        }
      }
    }
}
