/*
 * Feeds a RecyclerView slider from a list of content items, each paired with the index of the item
 * template picked for it. Items come in through suspend calls that hold a mutex, work out template
 * indexes on the Default dispatcher, then store the new list and redraw the whole view. View types
 * are those template indexes plus two negative codes, one for a loading cell and one for an
 * empty-feed cell. Each view's width is its template weight's share of the parent width. Binding
 * runs in a main-thread coroutine whose Job is kept on the view's tag, so a rebind cancels it.
 */
package slider.adapter

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import theme.ButtonColors
import actions.ButtonActions
import actions.ButtonActions.ActionListener
import com.farmjournalradio.my.farm.radio.R
import tk.ElementFactory
import app.extensions.ViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging.Logger
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.data.SliderComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.components.template.ItemTemplateRule
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils
import viewholder.ItemViewHolder

@SuppressLint("NotifyDataSetChanged")
class SliderItemAdapter(
    private val sliderComponent: SliderComponent,
    private val emptyFeedTemplate: ContainerTemplate?,
    private val viewFactory: ButtonActions,
    private val actionListener: ActionListener,
    private val pageProperties: Map<String, Any>,
    private val containerProperties: Map<String, Any>,
    private val itemTemplateProperties: Map<String, Any>,
) : RecyclerView.Adapter<ItemViewHolder>() {
    companion object {
        /**
         * Template indexes are stored and returned as view types unchanged, so these negative
         * codes pick the special cells, and an item whose stored index is -1 gets the empty-feed
         * view.
         */
        private const val SHOW_MORE_ITEM_VIEW_TYPE: Int = -2
        private const val EMPTY_FEED_VIEW_TYPE: Int = -1
    }

    private val itemTemplates: List<ItemTemplateRule> = sliderComponent.itemTemplates
    private val repeated = sliderComponent.repeated

    private val mutex = Mutex()
    /**
     * Each pair holds an item and its template index; positions map onto this list through
     * toDataPosition.
     */
    private var items: List<Pair<ContentItem, Int>> = emptyList()
    private var hasMore: Boolean = false

    private var bindingContext: BindingContext = ElementFactory.createContext()

    /**
     * The index handed to template matching is offset by the current size, so matching continues
     * the numbering: with 3 items already held, the first new item is matched at index 3.
     */
    suspend fun addItems(contentItems: List<ContentItem>, hasMore: Boolean) = mutex.withLock {
        val newItems = withContext(Dispatchers.Default) {
            contentItems.mapIndexed { i, item ->
                Pair(
                    item,
                    ViewFactoryUtils.findTemplateIndex(
                        itemTemplates,
                        bindingContext + item + ViewFactoryUtils.indexElement(i + items.size)
                    )
                )
            }
        }
        this.items = this.items + newItems
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    /**
     * Only the list is emptied; hasMore keeps its last value.
     */
    suspend fun clearItems() = mutex.withLock {
        this.items = listOf()
        notifyDataSetChanged()
    }

    fun itemsCount() = items.size

    /**
     * With repeated on and 5 items, position 12 maps to 12 % 5 = 2; with an empty list the
     * position is returned unchanged.
     */
    fun toDataPosition(itemPosition: Int) = if (repeated && items.isNotEmpty()) {
        itemPosition % items.size
    } else {
        itemPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val context = parent.context
        // The special cells borrow the first template's weight, so itemTemplates must not be
        // empty.
        val itemTemplateRule = if (viewType == SHOW_MORE_ITEM_VIEW_TYPE || viewType == EMPTY_FEED_VIEW_TYPE) {
            // Use the first template's weight
            itemTemplates[0]
        } else {
            itemTemplates[viewType]
        }

        val view = when (viewType) {
            EMPTY_FEED_VIEW_TYPE -> viewFactory.createEmptyFeedView(context)
            SHOW_MORE_ITEM_VIEW_TYPE -> {
                ViewUtils.inflateView(context, R.layout.slider_loading_item, parent, false).also {
                    it.findViewById<ProgressBar?>(R.id.slider_loading_progress)?.let { pb ->
                        pb.indeterminateTintList =
                            ColorStateList.valueOf(ViewUtils.getViewColor(pb, ButtonColors.progressTint))
                    }
                }
            }
            else -> viewFactory.createView(
                context,
                itemTemplateRule,
                emptyFeedTemplate,
                actionListener,
                pageProperties,
                containerProperties,
                itemTemplateProperties
            )
        }
        val itemTemplateWeight = ViewFactoryUtils.resolveWeight(context, itemTemplateRule.templateWeights)
        val totalWeight = ViewFactoryUtils.resolveWeight(context, sliderComponent.weightSum)
        // For example, a parent 1000 px wide, a template weight of 1 and a weight sum of 4 give
        // 250 px; a parent not yet measured gives 0.
        val width = (parent.measuredWidth * itemTemplateWeight / totalWeight).toInt()
        view.layoutParams?.width = width
        return ItemViewHolder(
            view,
        )
    }

    override fun onBindViewHolder(itemViewHolder: ItemViewHolder, position: Int) {
        when (itemViewHolder.itemType()) {
            SHOW_MORE_ITEM_VIEW_TYPE -> {
                itemViewHolder.itemView.isFocusable = true
            }

            EMPTY_FEED_VIEW_TYPE -> {
                itemViewHolder.itemView.isFocusable = true
                Logger.warn("SliderItemAdapter: Trying to bind ${items[toDataPosition(position)]}, but it has no template defined.")
            }

            else -> {
                val item = items[toDataPosition(position)].first
                // Hide a view that was showing a different item until it is rebound
                val boundItem = itemViewHolder.itemView.getTag(R.id.tag_bound_item) as? ContentItem
                // Only a view recycled from an item with a different id is hidden; rebinding the
                // same item leaves it visible.
                if (boundItem != null && boundItem.id != item.id) {
                    itemViewHolder.itemView.visibility = View.INVISIBLE
                }
                (itemViewHolder.itemView.tag as? Job)?.cancel()
                itemViewHolder.itemView.tag = GlobalScope.launch(Dispatchers.Main) {
                    itemViewHolder.bind(
                        bindingContext + item +
                            ElementFactory.create(
                                "container",
                                containerProperties
                            )
                    )
                    itemViewHolder.onBound()
                    // The item is recorded only after binding completes, so the id check above
                    // compares against the last item that was fully bound.
                    itemViewHolder.itemView.setTag(R.id.tag_bound_item, item)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The loading cell sits one past the last item: with 10 items and hasMore, positions 0 to
        // 9 are items and position 10 is the loading cell.
        return if (!repeated && hasMore && position == itemsCount()) {
            SHOW_MORE_ITEM_VIEW_TYPE
        } else {
            items[this.toDataPosition(position)].second
        }
    }

    override fun getItemCount(): Int = when (repeated) {
        true -> when (items.size > 1) {
            // With more than one item the list reports Int.MAX_VALUE positions, and toDataPosition
            // wraps each one back into range.
            true -> Int.MAX_VALUE // infinite scrolling
            else -> items.size
        }
        else -> itemsCount() + if (hasMore) 1 else 0
    }

    /**
     * Every stored item is matched again under the new context, indexed from 0, before the context
     * itself is replaced.
     */
    suspend fun setBindingContext(bindingContext: BindingContext) = mutex.withLock {
        this.items = withContext(Dispatchers.Default) {
            items.mapIndexed { i, it ->
                Pair(
                    it.first,
                    ViewFactoryUtils.findTemplateIndex(
                        itemTemplates,
                        bindingContext + it.first + ViewFactoryUtils.indexElement(i)
                    )
                )
            }
        }
        this.bindingContext = bindingContext
        notifyDataSetChanged()
    }
}
