/*
 * Lays out one row of grid cells. For each queued content item it creates a view from the
 * component's item templates and places it in a GridLayout whose column count is the resolved
 * weight. configure must run first, because until it sets the component, factory, listener,
 * property maps and renderer, addChild silently returns. Items collect in pendingItems, populate
 * adds them in a main-thread coroutine, and afterwards the populating flag makes queueItem add and
 * refresh each new item at once. Measuring, drawing and directional focus search go through the
 * GridRenderer, while FocusGroup saves and restores the focused child.
 */
package app.gridview.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.gridlayout.widget.GridLayout
import app.factory.ViewTags
import actions.ButtonActions
import actions.ButtonActions.ActionBindable
import actions.ButtonActions.ActionListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui.style.FocusHelper
import app.ui.style.findLifecycleOwner
import app.binding.FocusGroup
import app.binding.GridRenderer
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.data.GridComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils
import logging.Logger

class OneGridRow constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridLayout(context, attrs, defStyleAttr), ActionBindable {
    /**
     * These fields and layoutHelper stay null until configure, and addChild returns without adding
     * a view while any of them is null.
     */
    private var component: GridComponent? = null
    private var viewFactory: ButtonActions? = null
    private var actionListener: ActionListener? = null
    private var pageProperties: Map<String, Any>? = null
    private var containerProperties: Map<String, Any>? = null
    private var itemTemplateProperties: Map<String, Any>? = null
    private var layoutHelper: GridRenderer? = null
    private val focusHelper = FocusGroup(this, hashCode())

    /**
     * Every queued item with its global index; entries are kept after their view is added, and
     * isFull counts them.
     */
    private val pendingItems = mutableListOf<Pair<Int, ContentItem>>()
    /**
     * Linear cell counter from which addChild derives row and column; in multi-row mode it jumps
     * over cells covered by the spanning first item.
     */
    private var currentColumn = 0
    private var containerTemplate: ContainerTemplate? = null
    /**
     * When true, queueItem creates the child immediately instead of waiting for populate.
     */
    private var populating = false
    /**
     * Base context that each child's context extends with its item and index; it is replaced by
     * setBindingContext.
     */
    private var bindingContext: BindingContext = DefaultBindingElement
    private var allowMultipleRows: Boolean = false
    private var rowCount: Int = 1

    /**
     * Adds a child view for a content item.
     *
     * @param globalIndex The global position of the item in the list.
     * @param contentItem The content item to bind.
     */
    private suspend fun addChild(globalIndex: Int, contentItem: ContentItem, applyBindingContext: Boolean) {
        val component = this.component ?: return
        val viewFactory = this.viewFactory ?: return
        val actionListener = this.actionListener ?: return
        val pageProperties = this.pageProperties ?: return
        val containerProperties = this.containerProperties ?: return
        val itemTemplateProperties = this.itemTemplateProperties ?: return
        val layoutHelper = this.layoutHelper ?: return
        // Without an item size from the renderer, no view is added.
        val itemSize = layoutHelper.getItemSize() ?: return

        // Calculate weight
        val weight = ViewFactoryUtils.resolveWeight(context, component.weightSum).toInt()
        // Validate item templates
        if (component.itemTemplates.isEmpty() || pendingItems.isEmpty()) {
            return
        }

        // With weight 4, a counter of 5 gives row 1 and column 1.
        val row = currentColumn / weight
        val column = currentColumn % weight

        // Each child sees the row's context plus its own content item and global index binding.
        val itemBindContext = bindingContext
            .plus(contentItem)
            .plusElement(ViewFactoryUtils.indexBinding(globalIndex))

        // Find matching template
        var itemTemplate = ViewFactoryUtils.findItemTemplate(
            component.itemTemplates,
            itemBindContext
        )
        // Any item that matches no template still gets a view, built from the first template.
        if (itemTemplate == null) {
            itemTemplate = component.itemTemplates.first()
            Logger.warn("None of the itemTemplates matched item '${contentItem.id}'. Falling back to first itemTemplate.")
        }

        // Create view using ButtonActions
        val view = viewFactory.createView(
            context,
            itemTemplate,
            containerTemplate,
            actionListener,
            pageProperties,
            containerProperties,
            itemTemplateProperties
        )

        // Set tags for identification
        view.setTag(ViewTags.GLOBAL_INDEX, globalIndex)
        // setBindingContext reads these tags back to rebuild each child's context.
        view.setTag(ViewTags.CONTENT_ITEM, contentItem)

        view.setTag(ViewTags.ROW, row)
        view.setTag(ViewTags.COLUMN, column)

        // Configure models
        val actionBindableView = view as? ActionBindable
        if (actionBindableView != null) {
            actionBindableView.setBindingContext(itemBindContext)
            // Only items added after population are refreshed here; populate refreshes all
            // children together once its loop ends.
            if (applyBindingContext) {
                actionBindableView.refresh()
            }
        }
        // Calculate margins
        val marginRight = if (column == weight - 1) 0 else layoutHelper.getGutterSize()
        // A bottom gutter is added only in multi-row mode, outside column 0 (the spanning item)
        // and above the last row.
        val marginBottom =
            if (allowMultipleRows && column != 0 && row < getRowCount() - 1) {
                layoutHelper.getGutterSize()
            } else 0


        // In multi-row mode the first item spans rowCount rows and columns; with rowCount 2, item
        // size 100×150 and gutter 10, it is 210×310, covering the gutter between cells.
        val rowspan = if (allowMultipleRows && currentColumn == 0) rowCount else 1
        val width = (itemSize.first.toInt())*rowspan + (layoutHelper.getGutterSize() * (rowspan-1))
        val height = (itemSize.second.toInt()) * rowspan +  ((rowspan-1) * layoutHelper.getGutterSize())


        val layoutParams = LayoutParams().apply {
            this.width = width.toInt()
            this.height = height.toInt()
            setMargins(0, 0, marginRight, marginBottom)
            // The same span is used for rows and columns, so the first item fills a square block
            // of cells.
            rowSpec = spec(row, rowspan)
            columnSpec = spec(column, rowspan)
        }

        addView(view, layoutParams)
        // With weight 5 and rowCount 2, the first item moves the counter from 0 to 2. Column 4
        // then jumps by 3 to 7 (row 1, column 2), skipping the cells under the spanning item.
        currentColumn += if(allowMultipleRows && currentColumn == 0) rowCount else if (allowMultipleRows && column == weight - 1) rowCount+1 else 1
    }

    /**
     * Queues an item to be populated into the row.
     *
     * @param index The global position of the item.
     * @param contentItem The content item to add.
     */
    suspend fun queueItem(index: Int, contentItem: ContentItem) {
        pendingItems.add(index to contentItem)
        // Once populate has finished, a new item is added and refreshed straight away; otherwise
        // it waits in the list.
        if (populating) {
            addChild(index, contentItem, true)
        }
    }

    /**
     * Checks if the row is full based on the number of items and column capacity.
     */
    fun isFull(): Boolean {
        // An unconfigured or empty row is never full.
        val component = this.component ?: return false
        if (pendingItems.isEmpty()) return false

        val weight = ViewFactoryUtils.resolveWeight(context, component.weightSum).toInt()
        if(allowMultipleRows)
            // The grid's cells minus those covered by the spanning item, apart from the one it
            // counts as: weight 5 and rowCount 2 give 10 − 3 = 7 items.
            return pendingItems.size >= (weight*rowCount) - (rowCount*rowCount-1)
        return pendingItems.size >= weight
    }

    /**
     * Configures the grid for the component.
     *
     * @param component The grid component.
     * @param containerTemplate The container template for the grid.
     * @param focusGroupId The focus group ID.
     * @param viewFactory The view factory for creating cells.
     * @param actionListener The listener for grid interactions.
     * @param pageProperties Properties from the page config.
     * @param containerProperties Properties from the container config.
     * @param itemTemplateProperties Properties from the itemTemplate.
     */
    fun configure(
        component: GridComponent,
        containerTemplate: ContainerTemplate?,
        focusGroupId: Int,
        viewFactory: ButtonActions,
        actionListener: ActionListener,
        allowMultipleRows: Boolean,
        pageProperties: Map<String, Any>,
        containerProperties: Map<String, Any>,
        itemTemplateProperties: Map<String, Any>
    ) {
        this.component = component
        this.containerTemplate = containerTemplate
        this.viewFactory = viewFactory
        this.actionListener = actionListener
        this.pageProperties = pageProperties
        this.containerProperties = containerProperties
        this.itemTemplateProperties = itemTemplateProperties
        this.allowMultipleRows = allowMultipleRows

        // calculateRows decides the height only for multi-row grids; otherwise the grid is a
        // single row.
        rowCount = if (allowMultipleRows) ViewFactoryUtils.calculateRows(component, context) else 1
        setRowCount(rowCount)
        // Must equal the weight addChild divides by, or computed columns would fall outside the
        // grid.
        setColumnCount(ViewFactoryUtils.resolveWeight(context, component.weightSum).toInt())

        layoutHelper = GridRenderer(
            this,
            focusGroupId,
            component.relativeSizes,
            component.itemTemplates,
            component.weightSum,
            component.gutter,
            false,
            false,
            allowMultipleRows,
            pageProperties,
            containerProperties,
        ).also {
            // The renderer stays active while cells are missing; populate deactivates it after
            // adding them.
            it.setActive(true)
        }

        focusHelper.focusGroupId = focusGroupId

        (layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(0, 0, 0, layoutHelper?.getGutterSize() ?: 0)
    }

    override fun addFocusables(views: java.util.ArrayList<View>, direction: Int, focusableMode: Int) {
        focusHelper.addFocusables(views) {
            super.addFocusables(views, direction, focusableMode)
        }
    }

    override fun refresh() {
        children.forEach {
            (it as? ActionBindable)?.refresh()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // The renderer draws after the children, so its output sits on top of them.
        layoutHelper?.draw(canvas)
    }

    override fun focusSearch(direction: Int): View? {
        // The renderer chooses the target and may fall back to the default GridLayout search.
        return layoutHelper?.focusSearch(direction) {
            super.focusSearch(direction)
        }
    }

    override suspend fun setBindingContext(bindingContext: BindingContext) {
        this.bindingContext = bindingContext
        // Each existing child's context is rebuilt from its tags, so it keeps its own item and
        // index under the new base context.
        for (child in children) {
            // Re-apply binding context with correct item
            val contentItem = child.getTag(ViewTags.CONTENT_ITEM) as? ContentItem
            // A child without an index tag gets -1.
            val globalIndex = child.getTag(ViewTags.GLOBAL_INDEX) as? Int ?: -1
            val childBindContext = bindingContext
                .plus(contentItem)
                .plusElement(ViewFactoryUtils.indexBinding(globalIndex))

            (child as? ActionBindable)?.setBindingContext(childBindContext)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Without a renderer, the plain GridLayout measurement is used.
        layoutHelper?.onMeasure(widthMeasureSpec, heightMeasureSpec) { wSpec, hSpec ->
            super.onMeasure(wSpec, hSpec)
        } ?: super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        // FocusGroup can restore the child saved in requestChildFocus before the default
        // descendant search.
        return focusHelper.requestFocusInGroup(direction, previouslyFocusedRect) {
            super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
        }
    }

    override fun populate() {
        populating = true
        // With nothing pending, the flag stays set, so items queued later are added directly.
        if (pendingItems.isEmpty()) return
        // Without a lifecycle owner, nothing pending is added here, but populating stays true for
        // later items.
        val scope = findLifecycleOwner() ?: return
        // Cleared during the loop so queueItem only appends. The loop rereads the list size, so
        // items appended meanwhile are still added.
        populating = false
        scope.launch(Dispatchers.Main) {
            // Read before adding children, so focus is restored only if the row already held it.
            val isFocused = hasFocus()
            var i = 0
            while (i < pendingItems.size) {
                val (globalIndex, contentItem) = pendingItems[i++]
                addChild(globalIndex, contentItem, false)
            }
            populating = true
            refresh()
            if (isFocused) {
                // Deferred to a later message so the new children are attached before the focus
                // request.
                post {
                    layoutHelper?.setActive(false)
                    requestFocus()
                }
            } else {
                layoutHelper?.setActive(false)
            }
        }
    }

    override fun requestChildFocus(child: View, focused: View) {
        super.requestChildFocus(child, focused)
        // Remembers the focused child for the next time focus enters this row.
        focusHelper.saveFocusedPosition(child)
    }

    override fun focusSearch(focused: View, direction: Int): View? {
        val found = super.focusSearch(focused, direction)
        // FocusHelper may replace the default candidate found by GridLayout.
        return FocusHelper.pickFocusCandidate(focused, found, direction)
    }
}
