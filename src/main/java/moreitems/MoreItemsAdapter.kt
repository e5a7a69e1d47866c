/*
 * Feeds a RecyclerView with MoreItem rows, picking a holder class for each item from a view type
 * derived from the item's type and action. On bind it pushes the adapter's click listener, auth
 * state, isRoot flag and binding context into each holder. Selection tracks one top-level row:
 * setSelectedItem maps any nested item to the root entry that contains it and stores that entry's
 * index in selectedPosition. On tablets, checkable root rows show this selection as checked.
 * Replacing items re-applies the stored selection against the new list, and checkedItems keeps a
 * separate checked flag for each item.
 */
package moreitems

import android.view.ViewGroup
import android.widget.Checkable
import androidx.recyclerview.widget.RecyclerView
import app.repository.ConfigRepository
import app.settings.items.ButtonItemHolder
import app.settings.items.ActionItemHolder as DefaultItemHolder
import app.settings.items.ImageTextHolder as DividerItemHolder
import app.settings.items.LanguageSelectHolder
import app.settings.items.LinkTextItemHolder
import app.settings.items.PersonalisationRowHolder as PersonalisationItemHolder
import app.settings.items.RadioGroupHolder as PreferenceItemHolder
import app.settings.items.SwitchItemHolder
import app.settings.items.TextItemHolder
import app.userdata.PreferencesDataStore
import app.extensions.ViewUtils.isTablet
import tv.accedo.one.app.personalisation.PersonalisationViewModel
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.OnePersonalisationPreferenceAction
import tv.accedo.one.core.model.config.MoreItem

class MoreItemsAdapter(
  private val configRepository: ConfigRepository,
  private val preferencesDataStore: PreferencesDataStore,
  private val preferencesViewModel: PersonalisationViewModel,
  private val isRoot: Boolean
) : RecyclerView.Adapter<MoreItemViewHolder>() {
  /**
   * Setting items rebinds every row and then re-resolves the previous selection. A selection made
   * while the list was empty therefore takes effect once items arrive.
   */
  var items: List<MoreItem> = emptyList()
    set(value) {
      field = value
      notifyDataSetChanged()
      selectedItem?.let { setSelectedItem(it) }
    }

  var authState: AuthState = AuthState.LOGGED_OUT
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  private var selectedItem: MoreItem? = null

  /**
   * Holders receive the listener only in onBindViewHolder, so changing it rebinds every row.
   */
  var clickListener: ((MoreItemsAdapter, MoreItem) -> Unit)? = null
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  val checkedItems = HashMap<MoreItem, Boolean>()
  internal var selectedPosition = RecyclerView.NO_POSITION

  fun isChecked(item: MoreItem): Boolean = checkedItems[item] ?: false

  fun setChecked(item: MoreItem, checked: Boolean = true) {
    checkedItems[item] = checked
    notifyItemChanged(items.indexOf(item))
  }

  init {
    setHasStableIds(true)
  }

  /**
   * Depth-first search. It returns selectedItem itself when it is in rootItemList, otherwise the
   * entry of rootItemList whose subtree contains it, or null. For a list [A, B] where B.items
   * holds C, passing C returns B.
   */
  private fun findTopLevelItem(rootItemList: List<MoreItem>, selectedItem: MoreItem): MoreItem? {
    if (rootItemList.contains(selectedItem)) {
      return selectedItem
    }

    rootItemList.forEach { item ->
      if (findTopLevelItem(item.items, selectedItem) != null) {
        return item
      }
    }

    return null
  }

  var bindingContext: BindingContext = DefaultBindingElement

  override fun getItemCount() = items.size

  /**
   * Ids are the positions themselves, so an item's id changes whenever it moves.
   */
  override fun getItemId(position: Int) = position.toLong()

  // View types are the hash codes of the item types; personalisation widgets get their own type
  override fun getItemViewType(position: Int): Int {
    val moreItem = items[position]

    return if (moreItem.type == "widget")
    {

      // Widgets with a personalisation preference action or the key preferences get the fixed type
      // 1844501012, which onCreateViewHolder maps to PersonalisationItemHolder. Every other row
      // uses the hash of its type string.
      if (items[position].action is OnePersonalisationPreferenceAction || items[position].key == "preferences") {
        1844501012
      } else
        moreItem.type.hashCode()
    } else moreItem.type.hashCode()
  }

  override fun onBindViewHolder(holder: MoreItemViewHolder, position: Int) {
    val item = items[position]
    // These fields are copied before bind so that bind and the color helpers see the adapter's
    // current values.
    holder.clickListener = clickListener
    holder.authState = authState
    holder.isRoot = isRoot
    holder.itemView.tag = item
    holder.bind(item, bindingContext)

    // Only checkable root default-holder rows on tablets show selection, and such a row is checked
    // exactly when its position equals selectedPosition.
    if (isCheckableItem(holder)) {
      (holder.itemView as? Checkable)?.isChecked = position == selectedPosition
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreItemViewHolder {
    return when (viewType) {
      -1221270899 -> TextItemHolder(parent)
      246938863 -> LinkTextItemHolder(parent)
      1039200330 -> PreferenceItemHolder(parent, preferencesDataStore)
      -1180138506 -> LanguageSelectHolder(
        parent,
        configRepository,
        preferencesDataStore
      )
      1536861091 -> SwitchItemHolder(parent, preferencesDataStore)
      -1377687758 ->
        if (!isTablet(parent.context)) {
          ButtonItemHolder(parent)
        } else {
          DefaultItemHolder(parent)
        }

      -951532658 -> DividerItemHolder(parent)

      1844501012 -> PersonalisationItemHolder(
        parent,
        preferencesViewModel
      )

      else -> DefaultItemHolder(parent)
    }
  }

  /**
   * Example: with items [A, B] and C nested under B, passing C makes topLevelItem B and sets
   * selectedPosition to 1, and both row 1 and the previously selected row are refreshed. Passing
   * null, or an item with no top-level match, clears the selection to -1. When items is empty, the
   * item is only remembered for the items setter to apply later, and no rows are refreshed.
   */
  fun setSelectedItem(selectedItem: MoreItem?) {
    var selected: MoreItem? = null
    val oldSelectedPosition = selectedPosition

    if (selectedItem != null) {
      if (items.isNotEmpty()) {
        val topLevelItem = (findTopLevelItem(items, selectedItem))
        val selectedItemIndex = items.indexOf(topLevelItem)
        if (selectedItemIndex >= 0) {
          selected = topLevelItem
          this.selectedItem = topLevelItem
          selectedPosition = selectedItemIndex
          this.notifyItemChanged(selectedItemIndex)
        } else {
          // This will cause a no item selected case
          selected = null
        }
      } else {
        this.selectedItem = selectedItem
        selectedPosition = -1
        return
      }
    }

    if (selected == null) {
      this.selectedItem = null
      selectedPosition = -1
    }

    this.notifyItemChanged(oldSelectedPosition)
  }

  /**
   * isRoot is assigned in onBindViewHolder before this check runs, so the check sees the adapter's
   * own isRoot flag.
   */
  private fun isCheckableItem(holder: RecyclerView.ViewHolder) =
    isTablet(holder.itemView.context) && holder is DefaultItemHolder &&
            holder !is SwitchItemHolder &&
            holder.isRoot &&
            holder.itemView is Checkable

}
