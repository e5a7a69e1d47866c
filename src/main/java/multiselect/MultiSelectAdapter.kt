/*
 * Shows MultiSelectItem entries as toggleable tiles and tracks which item keys are selected.
 * updateItems replaces both the list and the selection set and redraws every row. A click on a
 * tile toggles its key in that set, redraws only that row and then calls itemSelectionListener.
 * Each view holder builds its layered background once, and bind sets the image, title and
 * selection overlay for the current item.
 */
package multiselect

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.DrawableFactory
import app.databinding.PersonalisationItemBinding
import app.extensions.dpToPxInt
import app.extensions.getColorWithOpacity
import app.extensions.getColor as getViewColor
import app.extensions.inflater as layoutInflater
import com.farmjournalradio.my.farm.radio.R
import logging.Logger
import tv.accedo.one.core.model.personalisation.MultiSelectItem
import tv.accedo.one.core.resource.ResourceLoader

class MultiSelectAdapter(
    val itemSelectionListener: () -> Unit
) : RecyclerView.Adapter<MultiSelectAdapter.ItemViewHolder>() {

    private var items: List<MultiSelectItem> = emptyList()
    /**
     * Callers can read the selection set and change its contents, but only updateItems can swap in
     * a new set.
     */
    var selectedKeys: MutableSet<String> = mutableSetOf()
        private set

    init {
        // Stable ids let RecyclerView keep each row's view across full refreshes; getItemId
        // supplies them from the item keys.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(parent)

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, position, selectedKeys.contains(item.key))
    }

    override fun getItemCount(): Int = items.size

    /**
     * Ids come from the key's string hash; for example, key "a" gives 97.
     */
    override fun getItemId(position: Int): Long = items[position].key.hashCode().toLong()

    /**
     * The set passed in is stored as is, not copied, so later clicks add to and remove from the
     * caller's own set.
     */
    fun updateItems(items:List<MultiSelectItem>,selectedItems:MutableSet<String>) {
        this.items = items
        this.selectedKeys = selectedItems
        notifyDataSetChanged()
    }

    /**
     * notifyItemChanged makes onBindViewHolder run again for this row, which reads selectedKeys to
     * show or hide the overlay. The listener is called after either branch.
     */
    private fun onItemClick(
        item: MultiSelectItem,
        adapter: MultiSelectAdapter,
        position: Int,
        view: View
    ) {
        val key = item.key
        if (adapter.selectedKeys.contains(key)) {
            adapter.selectedKeys.remove(key)
            adapter.notifyItemChanged(position)
            Logger.log("Item selection removed: $key | ${item.label}")
        } else {
            adapter.selectedKeys.add(key)
            adapter.notifyItemChanged(position)
            Logger.log("Item selection added: $key | ${item.label}")
        }
        adapter.itemSelectionListener()
    }

    inner class ItemViewHolder(
        private val parent: ViewGroup,
        private val binding: PersonalisationItemBinding = PersonalisationItemBinding.inflate(parent.context.layoutInflater, parent, false)
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Runs once per holder: the selected-tile background sits in the bottom layer, and a focus
         * frame is layered on top that shows only while the tile is focused.
         */
        init {
            val transparentDrawable = DrawableFactory.createShape(
                parent.context,
                0,
                radius = 4,
                backgroundColor = parent.context.getColorWithOpacity(R.color.imageOverlayBackground, 0.5f)
            )
            val selectedDrawable = DrawableFactory.createShape(
                parent.context,
                0,
                radius = 4,
                backgroundColor = parent.getViewColor(R.color.pageSecondaryBackground)
            )
            val focusedDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = parent.context.dpToPxInt(4).toFloat()
                // The corner radius is converted from dp, but the stroke width of 5 is passed
                // straight through in pixels.
                setStroke(5, parent.getViewColor(R.color.itemFocusFrame))
                setBounds(0, 0, binding.layout.measuredWidth, binding.layout.measuredHeight)
            }
            binding.layout.background = LayerDrawable(arrayOf(
                selectedDrawable,
                StateListDrawable().apply {
                    addState(intArrayOf(android.R.attr.state_focused), focusedDrawable)
                    addState(StateSet.NOTHING, null)
                }
            ))
            // This half-opacity overlay is shown or hidden by bind, depending on whether the item
            // is selected.
            binding.selectionFade.background = transparentDrawable
        }

        fun bind(item: MultiSelectItem, position: Int, selected: Boolean) {
            val imageURL = item.imageUrl
            val imageView = binding.imageLogo
            // The tag remembers the last URL that loaded successfully, so rebinding the same item,
            // for example after a click, skips the reload. On error the tag is reset and the image
            // cleared, so a later bind retries the load.
            if (imageView.tag != imageURL) {
                ResourceLoader.loadImage(
                    imageView,
                    imageURL,
                    done = { imageView.tag = imageURL },
                    error = {
                        imageView.tag = ""
                        imageView.setImageResource(android.R.color.transparent)
                    }
                )
            }
            binding.textTitle.text = item.label
            // The fade and the checkmark are shown and hidden together; GONE also removes them
            // from layout.
            val visibility = if (selected) View.VISIBLE else View.GONE
            binding.selectionFade.visibility = visibility
            binding.selectionCheckmark.visibility = visibility
            // The listener is set again on each bind so that it captures the current item and
            // position.
            binding.layout.setOnClickListener { onItemClick(item, this@MultiSelectAdapter,position, it) }
        }
    }
}
