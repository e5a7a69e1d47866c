/*
 * Shows a horizontal row of multi-select items in one of four forms chosen from the list as a
 * whole: a blank row while the list is null, an empty-state message when it is empty, one image
 * with a label for a single item, or image tiles for two or more. setItems replaces the list and
 * redraws everything. An item decoration, added when the adapter is attached, runs on each draw
 * pass. It hides tiles that are not fully visible and puts a "+n" count of the items left over on
 * the last fully visible tile.
 */
package app.settings.items

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.databinding.PersonalisationWidgetEmptyItemBinding
import app.databinding.PersonalisationWidgetItemsItemBinding
import app.databinding.PersonalisationWidgetSingleItemBinding
import app.extensions.ViewUtils
import app.extensions.iconNameOrDefault
import app.extensions.setImageResourceByName
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.config.MoreItem
import tv.accedo.one.core.model.personalisation.MultiSelectItem
import tv.accedo.one.core.resource.ResourceLoader

/**
 * RecyclerView adapter.
 *
 * @property primaryColorSelector primary foreground color state list.
 * @property secondaryColorSelector secondary foregrounds color state list.
 */
class MultiSelectAdapter(
	val primaryColorSelector: ColorStateList,
	val secondaryColorSelector: ColorStateList,
) : RecyclerView.Adapter<MultiSelectAdapter.MultiSelectHolder>() {

	/**
	 * Null means no list has been set yet and selects the placeholder view type; an empty list
	 * selects the empty-state view type instead.
	 */
	private var items: List<MultiSelectItem>? = null
	/**
	 * Only read by the empty-state row, for its icon.
	 */
	private var moreItem: MoreItem = MoreItem()
	/**
	 * One instance is kept so the decoration removed on detach is the same one added on attach.
	 */
	private val overflowDecoration = OverflowDecoration()

	@SuppressLint("NotifyDataSetChanged")
	fun setItems(moreItem: MoreItem, items: List<MultiSelectItem>?) {
		this.moreItem = moreItem
		this.items = items
		// A full refresh is needed because the view type depends on the list size, so a change
		// such as going from 1 item to 3 turns the single row into overflow tiles at every
		// position.
		notifyDataSetChanged()
	}

	/**
	 * There is always at least one row, so a null or empty list still gives one position to hold
	 * the placeholder or the empty-state row.
	 */
	override fun getItemCount() = maxOf(items?.size ?: 0, 1)

	override fun getItemViewType(position: Int): Int {
		// The type does not depend on position, so every row in the list shares the same view
		// type.
		return when (val items = items) {
			null -> VIEW_TYPE_PLACEHOLDER
			else -> when {
				items.isEmpty() -> VIEW_TYPE_EMPTY_FAVORITES
				items.size == 1 -> VIEW_TYPE_SINGLE
				else -> VIEW_TYPE_ITEMS
			}
		}
	}

	override fun onBindViewHolder(holder: MultiSelectHolder, position: Int) {
		// The lone row shown for a null or empty list has no real item, so it is bound with a
		// default MultiSelectItem.
		val item = items?.getOrNull(position) ?: MultiSelectItem()
		holder.bind(item)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiSelectHolder {
		return when (viewType) {
			VIEW_TYPE_PLACEHOLDER -> PlaceholderHolder(parent)
			VIEW_TYPE_EMPTY_FAVORITES -> EmptyFavoritesHolder(parent)
			VIEW_TYPE_SINGLE -> ImageLabelHolder(parent)
			else -> OverflowHolder(parent)
		}
	}

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		super.onAttachedToRecyclerView(recyclerView)
		recyclerView.addItemDecoration(overflowDecoration)
	}

	override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
		recyclerView.removeItemDecoration(overflowDecoration)
		super.onDetachedFromRecyclerView(recyclerView)
	}

	/**
	 * Initial RecyclerView item.
	 *
	 * Represents a blank while no items are set.
	 *
	 */
	private inner class PlaceholderHolder(parent: ViewGroup) : MultiSelectHolder(parent, ViewBinding {
		/**
		 * A bare View with nothing inside, so bind has nothing to set.
		 */
		View(parent.context)
	}) {
		override fun bind(item: MultiSelectItem) { }
	}

	/**
	 * Generic renderer for a multi select item properties.
	 * @property binding Binding for item properties.
	 */
	private inner class ImageLabelHolder(
		parent: ViewGroup,
		private val binding: PersonalisationWidgetSingleItemBinding = PersonalisationWidgetSingleItemBinding.inflate(
			ViewUtils.getLayoutInflater(parent.context),
			parent,
			false
		),
	) : MultiSelectHolder(parent, binding) {

		override fun bind(item: MultiSelectItem) {
			ResourceLoader.loadImage(binding.imageLogo, item.imageUrl)

			with (binding.textTitle) {
				text = item.label
				setTextColor(primaryColorSelector)
			}
		}
	}

	/**
	 * Renderer to represent too many options.
	 *
	 * @property binding Binding for item properties.
	 */
	private inner class OverflowHolder(
		parent: ViewGroup,
		private val binding: PersonalisationWidgetItemsItemBinding = PersonalisationWidgetItemsItemBinding.inflate(
			ViewUtils.getLayoutInflater(parent.context),
			parent,
			false
		),
	) : MultiSelectHolder(parent, binding) {

		override fun bind(item: MultiSelectItem) {
			// The "+n" text is not set here; the decoration fills it in while drawing, after it
			// knows how many tiles fit.
			ResourceLoader.loadImage(binding.imageLogo, item.imageUrl)

			// set theming here
			binding.textPlus.apply {
				setTextColor(primaryColorSelector)
			}
		}

		fun clearOverflow() {
			// Called on every visible tile at the start of each draw pass, so a recycled tile does
			// not keep an old dimmed state or an old count.
			binding.imageLogo.alpha = 1f
			binding.textPlus.visibility = View.INVISIBLE
			binding.textPlus.text = ""
		}

		fun showOverflow(visible: Int) {
			// With 10 items and 4 fully visible tiles this gives "+6"; with 150 items and 3
			// visible tiles, 147 is capped to 99. At 0 or below, the tile is reset instead.
			val overflow = (itemCount - visible).coerceAtMost(OVERFLOW_MAX)
			if (overflow > 0) {
				binding.imageLogo.alpha = 0.2f
				binding.textPlus.text = "+$overflow"
				binding.textPlus.visibility = View.VISIBLE
			} else {
				clearOverflow()
			}
		}
	}

	private inner class EmptyFavoritesHolder(
		parent: ViewGroup,
		private val binding: PersonalisationWidgetEmptyItemBinding = PersonalisationWidgetEmptyItemBinding.inflate(
			ViewUtils.getLayoutInflater(parent.context),
			parent,
			false
		),
	) : MultiSelectHolder(parent, binding) {
		override fun bind(item: MultiSelectItem) {
			// Uses the icon configured on the current moreItem when there is one, and otherwise
			// the default icon named by "empty_favorites".
			val iconName = moreItem.icon?.let { it.iconNameOrDefault() } ?: "empty_favorites".iconNameOrDefault()
			binding.icon.setImageResourceByName(iconName, primaryColorSelector)
			binding.textTitle.apply {
				text = DefaultBindingElement.translate("settings.account.preferences.empty.title")
				setTextColor(primaryColorSelector)
			}
			binding.textDescription.apply {
				text = DefaultBindingElement.translate("settings.account.preferences.empty.description")
				setTextColor(secondaryColorSelector)
			}
		}
	}

	/**
	 * Base holder, allow binding (or not) to actual item.
	 */
	abstract inner class MultiSelectHolder(parent: ViewGroup, binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {
		abstract fun bind(item: MultiSelectItem)
	}

	/**
	 * Decoration that updates the appearance of the last visible item.
	 */
	private inner class OverflowDecoration : RecyclerView.ItemDecoration() {
		override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
			super.onDraw(c, parent, state)
			var visibleItems = 0
			var lastVisibleItem: View? = null

			// First pass, update items visibility
			parent.children.forEach {
				when (val holder = parent.getChildViewHolder(it)) {
					is OverflowHolder -> {
						// A true second argument counts only completely visible tiles. Tiles that
						// are cut off are set to GONE, and the visible ones are counted in layout
						// order, so the last one counted is the one that gets the overflow count.
						if (parent.layoutManager?.isViewPartiallyVisible(it, true, false) == true) {
							holder.clearOverflow()
							lastVisibleItem = it
							++visibleItems
							it.visibility = View.VISIBLE
						} else {
							it.visibility = View.GONE
						}
					}
				}
			}

			// Second pass, apply partial visibility overflow count.
			lastVisibleItem?.let {
				(parent.getChildViewHolder(it) as OverflowHolder).showOverflow(visibleItems)
			}
		}
	}

	/** View types and overflow limit. */
	companion object {
		/**
		 * -1 keeps the placeholder apart from the other types, which start at 0.
		 */
		const val VIEW_TYPE_PLACEHOLDER = -1
		const val VIEW_TYPE_EMPTY_FAVORITES = 0
		const val VIEW_TYPE_SINGLE = 1
		const val VIEW_TYPE_ITEMS = 2

		const val OVERFLOW_MAX = 99 // Maximum amount of items to display overflow for.
	}
}
