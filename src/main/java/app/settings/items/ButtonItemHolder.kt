package app.settings.items

import android.view.View
import android.view.ViewGroup
import app.databinding.MoreItemButtonBinding
import app.extensions.ViewUtils
import app.ui.style.applyDesign
import moreitems.MoreItemViewHolder
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.model.OneActionAuthenticate
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.model.config.MoreItem

/**
 * Button item row.
 *
 * If the item is an authentication action, the button text shows "Login" or "Logout" depending
 * on current auth state. Otherwise, the item title is used.
 *
 * @property binding View binding for this row.
 */
class ButtonItemHolder(
	parent: ViewGroup,
	private val binding: MoreItemButtonBinding = MoreItemButtonBinding.inflate(ViewUtils.getLayoutInflater(parent.context), parent, false),
) : MoreItemViewHolder(parent, binding.root) {

	/**
	 * Styling is applied once at creation because the holder is recycled across items and the
	 * design never varies per item.
	 */
	init {
		// Match button styling
		binding.button.applyDesign(ButtonComponent.Design.SECONDARY)
	}

	override fun bind(item: MoreItem, bindingContext: BindingContext) {
		val action = item.action

		binding.button.text = when {
			action is OneActionAuthenticate -> {
				// Auth actions ignore the item title; the label is chosen from the current auth
				// state each time the row is bound.
				if (authState == AuthState.LOGGED_IN) bindingContext.translate("button.logout") else bindingContext.translate("button.login")
			}

			else -> bindingContext.translate(bindingContext.evaluate(item.title))
		}

		// The listener is replaced on every bind so a recycled row never fires for the item it
		// showed before.
		binding.button.setOnClickListener { onButtonClick(item, it) }
	}

	private fun onButtonClick(item: MoreItem, v: View) {
		moreItemsAdapter?.let { clickListener?.invoke(it, item) }
	}
}
