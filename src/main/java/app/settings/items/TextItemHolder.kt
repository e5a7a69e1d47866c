/*
 * Shows a header row whose only content is the item's title, run through translation.
 */
package app.settings.items

import android.view.ViewGroup
import app.databinding.MoreItemHeaderBinding
import app.extensions.ViewUtils
import moreitems.MoreItemViewHolder
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.MoreItem

/**
 * Style of text header item.
 *
 * @property binding Binding for text header.
 */
class TextItemHolder(
	parent: ViewGroup,
	private val binding: MoreItemHeaderBinding = MoreItemHeaderBinding.inflate(ViewUtils.getLayoutInflater(parent.context), parent, false),
) : MoreItemViewHolder(parent, binding.root) {

	override fun bind(item: MoreItem, bindingContext: BindingContext) {
		// The title goes through translate directly, without evaluate, unlike the button row.
		binding.headerTitle.text = bindingContext.translate(item.title)
	}
}
