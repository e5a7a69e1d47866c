/*
 * Renders a single-choice settings list as a RadioGroup whose buttons are added or removed to
 * match the option count, then labelled and checked from a stored preference. Checking a button
 * writes that option's value to `PreferencesDataStore` under the item's key. `bind` runs
 * `syncButtons` first, then detaches the change listener while it sets checked states so that
 * programmatic updates are not written back, and reattaches it at the end. Every option lookup
 * goes through the open `getOptions`, so subclasses can supply another list.
 */
package app.settings.items

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.InsetDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.children
import com.farmjournalradio.my.farm.radio.R
import app.databinding.SelectionListItemBinding
import app.databinding.SelectionListOptionBinding
import app.extensions.getColorWithOpacity
import app.extensions.ViewUtils.getLayoutInflater
import app.extensions.getThemeColor
import app.extensions.isTelevision
import moreitems.MoreItemViewHolder
import app.ui.style.clipToRoundedOutline
import app.ui.style.createCheckedIconDrawable as createIconStateDrawable
import app.ui.style.setRippleColor
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.MoreItem
import app.userdata.PreferencesDataStore

open class RadioGroupHolder(
    parent: ViewGroup,
    private val preferencesDataStore: PreferencesDataStore,
    private val binding: SelectionListItemBinding =
        SelectionListItemBinding.inflate(getLayoutInflater(parent.context), parent, false)
) : MoreItemViewHolder(parent, binding.root) {

    /**
     * Button ids are set to option indices in `bind`, so the id is the index. For example,
     * checking the third button gives id 2 and stores `getOptions(item)[2].value`.
     */
    private fun onOptionChecked(item: MoreItem, group: RadioGroup, id: Int) {
        val newValue = getOptions(item)[id].value
        preferencesDataStore.putValue(item.key, newValue)
    }

    override fun bind(item: MoreItem, bindingContext: BindingContext) {
        syncButtons(item)

        // `titleView` is nullable in the binding, so the title is skipped when the layout has no
        // such view.
        binding.titleView?.run {
            visibility = if (item.title.isBlank()) View.GONE else View.VISIBLE
            text = bindingContext.translate(item.title)
        }

        binding.radioGroup.run {
            // Without clearing the listener, each `isChecked` assignment below would write the
            // stored value back.
            setOnCheckedChangeListener(null)

            // This relies on `syncButtons` having made the child count equal the number of
            // options, so index i pairs button i with option i.
            children.toList().filterIsInstance(RadioButton::class.java).forEachIndexed { i, button ->
                getOptions(item)[i].let { option ->
                    button.id = i
                    button.text = bindingContext.translate(option.title)
                    // A button is checked when its option value equals the stored value, which
                    // falls back to `item.default`.
                    button.isChecked = option.value ==
                        preferencesDataStore.getValue(item.key, item.default)
                }
            }

            setOnCheckedChangeListener { group, id ->
                onOptionChecked(item, group, id)
            }
        }
    }

    /**
     * The button is inflated without attaching it; `syncButtons` adds it to the group.
     */
    fun createRadioButton(): SelectionListOptionBinding {
        val radioButtonBinding =
            SelectionListOptionBinding.inflate(
                LayoutInflater.from(itemView.context),
                binding.radioGroup,
                false
            )

        val radioButton = radioButtonBinding.optionRadioButton
        // The 16 is a raw pixel inset to the right of the radio icon, separating it from the
        // label.
        radioButton.setButtonDrawable(
            InsetDrawable(
                itemView.context.createIconStateDrawable("radio_button"),
                0, 0, 16, 0
            )
        )
        radioButton.background = createBackgroundDrawable(radioButton.context, true)
        radioButton.buttonTintList = radioButton.context.getForegroundColorStateList(true)
        radioButton.setTextColor(getForegroundSelector(radioButton.context, true))

        radioButton.setRippleColor(R.color.pageParagraphForeground)
        radioButton.clipToRoundedOutline(
            radioButton.context.resources.getDimensionPixelSize(R.dimen.more_item_corner_radius)
        )

        return radioButtonBinding
    }

    fun syncButtons(item: MoreItem) {
        // Surplus buttons are removed from the front. For example, 5 children and 3 options loop i
        // = 2, 1 and remove two views at index 0.
        for (i in binding.radioGroup.childCount - getOptions(item).size downTo 1) {
            binding.radioGroup.removeViewAt(0)
        }

        // Missing buttons are appended. For example, 1 child and 3 options add two new buttons.
        for (i in getOptions(item).size - binding.radioGroup.childCount downTo 1) {
            binding.radioGroup.addView(createRadioButton().optionRadioButton)
        }
    }

    /**
     * A ColorStateList matches the first entry whose states apply, so focus wins over checked. A
     * focused, checked button takes `color`, and the empty last entry is the default.
     */
    fun Context.getForegroundColorStateList(
        isClickable: Boolean,
        alpha: Float = 0.8f
    ): ColorStateList {
        val color = getThemeColor(
            if (isClickable) R.color.buttonPrimaryForeground
            else R.color.pageParagraphForeground
        )
        val colorTypePrimary = getThemeColor(R.color.selectionControlsForeground)
        // Only a root row on TV gets a default colour dimmed by `alpha`; otherwise the checked and
        // default entries share one colour.
        val colorTypePrimary50 = if (parent.context.isTelevision() && isRoot) {
            getColorWithOpacity(R.color.selectionControlsForeground, alpha)
        } else {
            getThemeColor(R.color.selectionControlsForeground)
        }

        val colors = intArrayOf(color, colorTypePrimary, colorTypePrimary50)
        val states = arrayOf(
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        return ColorStateList(states, colors)
    }

    /**
     * The default is the item's own options; this is also the list used for sizing, labelling and
     * writing values.
     */
    open fun getOptions(item: MoreItem): List<MoreItem.Option> {
        return item.options
    }
}
