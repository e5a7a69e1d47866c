package app.settings.items

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import app.databinding.MoreItemTextboxBinding
import app.extensions.ViewUtils
import app.ui.style.ButtonStyles
import app.userdata.PreferencesDataStore
import com.farmjournalradio.my.farm.radio.R
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.MoreItem

/**
 * Switch item row.
 *
 * Reads/writes a boolean preference keyed by [MoreItem.key]. The item's [MoreItem.default] is treated
 * as the initial fallback value if no preference is stored.
 *
 * @property binding View binding for switch row.
 * @property preferencesDataStore Preferences store used to persist the toggle state.
 */
class SwitchItemHolder(
	parent: ViewGroup,
	private val preferencesDataStore: PreferencesDataStore,
	override val binding: MoreItemTextboxBinding = MoreItemTextboxBinding.inflate(ViewUtils.getLayoutInflater(parent.context), parent, false),
) : ActionItemHolder(parent, binding) {

	init {
        val colorTrackDeselected = ButtonStyles.getViewHolderColor(this, R.color.selectionControlsBackground)
        val colorTrackDeselectedFocused = ButtonStyles.getViewHolderColorAlpha(this, R.color.pageParagraphForeground, .3f)
        val colorTrackSelected = ButtonStyles.getViewHolderColorAlpha(this, R.color.buttonPrimaryForeground, .5f)
        val colorTrackSelectedFocused = ButtonStyles.getViewHolderColorAlpha(this, R.color.buttonPrimaryForeground, 0.3f)

        val colorThumb = ButtonStyles.getViewHolderColor(this, R.color.selectionControlsForeground)

		with(binding.textBoxSwitch) {
			visibility = View.VISIBLE
            // Apply the thumb and track colours
            thumbTintList = ColorStateList.valueOf(colorThumb)

            // Colours pair with stateList by index, so both arrays must keep the same order.
            val colorList = intArrayOf(
                colorTrackSelected,
                colorTrackDeselected,
                colorTrackSelectedFocused,
                colorTrackDeselectedFocused
            )
            // ColorStateList picks the first matching entry, so each state combination here must
            // be listed once and both arrays must keep the same length.
            val stateList = arrayOf(
                intArrayOf(android.R.attr.state_checked, -android.R.attr.state_focused),        // state checked, not focused
                intArrayOf(-android.R.attr.state_checked, -android.R.attr.state_focused),       // state unchecked, not focused
                intArrayOf(android.R.attr.state_checked, android.R.attr.state_focused),         // state checked and focused
                intArrayOf(-android.R.attr.state_checked, android.R.attr.state_focused),        // state unchecked and focused
            )

            trackTintList = ColorStateList(stateList, colorList)
        }
	}

	override fun bind(item: MoreItem, bindingContext: BindingContext) {
		super.bind(item, bindingContext)

		with(binding.textBoxSwitch) {
			// The old listener is detached before setting isChecked, otherwise restoring the
			// stored value would write it back through onSwitchChanged or persist it under the
			// previous item's key.
			setOnCheckedChangeListener(null)
			val key = item.key
			// A default that is missing or not a Boolean falls back to false.
			val defaultValue = item.default as? Boolean ?: false
			isChecked = preferencesDataStore.getBoolean(key, defaultValue)
			// Attached only after isChecked is set, so only user changes are persisted.
			setOnCheckedChangeListener { buttonView, isChecked -> onSwitchChanged(item, buttonView, isChecked) }
		}
		// The icon container stays visible to host the switch while the icon itself is hidden.
		binding.rightIconLayout.visibility = View.VISIBLE
		binding.rightIcon.visibility = View.GONE

		itemView.setOnClickListener {
			onRowClick(it)
		}
	}

	private fun onRowClick(view: View) {
		// Toggling the switch goes through its change listener, so a row click persists the new
		// value the same way a direct switch tap does.
		binding.textBoxSwitch.toggle()
	}

	private fun onSwitchChanged(item: MoreItem, buttonView: CompoundButton, isChecked: Boolean) {
		preferencesDataStore.putBoolean(item.key, isChecked)
	}
}
