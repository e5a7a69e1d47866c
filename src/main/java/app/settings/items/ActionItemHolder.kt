/*
 * Binds one settings row to a text-box layout with a title, an optional value line, a left icon, a
 * trailing icon or progress bar, and a click handler. `bind` first decides whether the row is
 * enabled from the item's type, action and child items, and uses that to build two foreground
 * tints. The adapter's checked flag for the item is read as a loading state. While loading, the
 * progress bar is shown and clicks are ignored. Clicks are forwarded to the shared click listener
 * together with the owning adapter.
 */
package app.settings.items

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.farmjournalradio.my.farm.radio.R
import app.databinding.MoreItemTextboxBinding
import app.extensions.ViewUtils.getLayoutInflater
import app.extensions.iconNameOrDefault
import app.extensions.isTelevision
import app.extensions.setImageResourceByName
import moreitems.MoreItemViewHolder
import app.ui.style.clipToRoundedOutline
import app.ui.style.setRippleColor
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.OneActionAuthenticate
import tv.accedo.one.core.model.OneActionNavigateExternalLink
import tv.accedo.one.core.model.config.MoreItem

/**
 * The default binding is inflated against `parent` without being attached to it; the RecyclerView
 * attaches the root view itself.
 */
open class ActionItemHolder(
    parent: ViewGroup,
    open val binding: MoreItemTextboxBinding =
        MoreItemTextboxBinding.inflate(getLayoutInflater(parent.context), parent, false)
) : MoreItemViewHolder(parent, binding.root) {

    init {
        itemView.setRippleColor(R.color.pageParagraphForeground)
        itemView.clipToRoundedOutline(
            itemView.context.resources.getDimensionPixelSize(R.dimen.more_item_corner_radius)
        )
    }

    /**
     * `isLoading` is the value captured at bind time, so it stays stale until the row is bound
     * again. Nothing happens if the holder has no adapter.
     */
    private fun onItemClick(isLoading: Boolean, item: MoreItem, view: View) {
        if (!isLoading) {
            moreItemsAdapter?.let { clickListener?.invoke(it, item) }
        }
    }

    override fun bind(item: MoreItem, bindingContext: BindingContext) {
        // The adapter's checked set doubles as the loading marker for this row. Having no adapter
        // counts as not loading.
        val isLoading = moreItemsAdapter?.isChecked(item) == true
        // A row is enabled if it opens a list, toggles, runs an action or has children. For
        // example, an item with another type, no action and no children gets a disabled tint and
        // is not clickable.
        val isEnabled = item.type == "selectionList" || item.type == "checkBox" ||
            item.action != null || item.items.isNotEmpty()
        // The 0.8 alpha tint is used for the title, icons and spinner; the 0.7 tint dims the value
        // line.
        val tintNormal = getForegroundSelector(parent.context, isEnabled, 0.8f)
        val tintDimmed = getForegroundSelector(parent.context, isEnabled, 0.7f)

        binding.textBoxTitle.run {
            text = bindingContext.translate(
                if (item.action is OneActionAuthenticate) {
                    if (authState == AuthState.LOGGED_IN) "button.logout" else "button.login"
                } else {
                    bindingContext.evaluate(item.title)
                }
            )
            setTextColor(tintNormal)
            // Blank text collapses the view, so an empty title takes no space in the row.
            visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        binding.textBoxValue.run {
            setTextColor(tintDimmed)
            // The value is translated first and then evaluated, the reverse of the title's order.
            // A null `text` becomes empty and is hidden.
            text = bindingContext.evaluate(bindingContext.translate(item.text ?: ""))
            visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        binding.leftIcon.run {
            // The left icon is shown only when `iconNameOrDefault` yields a name; otherwise it is
            // gone.
            item.icon?.iconNameOrDefault()?.let { iconName ->
                setImageResourceByName(iconName, tintNormal)
                visibility = View.VISIBLE
            } ?: run {
                visibility = View.GONE
            }
        }

        binding.rightIcon.run {
            when {
                // This branch is checked before the television branch, so external links keep
                // their link icon on TV as well.
                item.action is OneActionNavigateExternalLink -> {
                    setImageResourceByName("link".iconNameOrDefault(), tintNormal)
                    visibility = View.VISIBLE
                }

                // There is no chevron on TV, nor for rows that have nothing to open.
                context.isTelevision() ||
                    item.action == null && item.items.isEmpty() -> {
                    visibility = View.GONE
                }

                else -> {
                    setImageResourceByName("arrow_right".iconNameOrDefault(), tintNormal)
                    visibility = View.VISIBLE
                }
            }
        }

        binding.progressBar.run {
            indeterminateTintList = tintNormal
            visibility = if (isLoading) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // The trailing container collapses only when both the icon and the spinner are hidden.
        binding.rightIconLayout.visibility = if (!binding.rightIcon.isVisible && !binding.progressBar.isVisible) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // The listener is replaced on every bind, so it always captures the item currently shown.
        itemView.setOnClickListener { view ->
            onItemClick(isLoading, item, view)
        }
        // The background and clickability follow the same `isEnabled` flag, so disabled rows
        // neither react nor look pressable.
        itemView.background = createBackgroundDrawable(parent.context, isEnabled)
        itemView.isClickable = isEnabled
    }
}
