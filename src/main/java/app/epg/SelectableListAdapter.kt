/*
 * Drives a RecyclerView of text rows in which at most one position is selected at a time. setItems
 * replaces the list and selects the first entry, or nothing when the list is empty. selectPosition
 * stores the index, refreshes the old and new rows and reports the new index to the listener. Rows
 * whose binding root is an AppCompatCheckedTextView get a state-based background and text colour
 * once, at creation. On bind only their checked flag follows selectedPosition, so the checked and
 * focused states decide the look.
 */
package app.epg

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.binding.DrawableFactory
import app.databinding.EpgItemDateBinding
import app.extensions.dpToPx
import app.extensions.getColorCompat
import app.extensions.getColorWithOpacity as getColorWithAlpha
import app.extensions.inflater
import com.farmjournalradio.my.farm.radio.R

class SelectableListAdapter(context: Context) : RecyclerView.Adapter<SelectableListAdapter.ViewHolder>() {
    private val highlightBackground: GradientDrawable = DrawableFactory.createShape(
        context, 0, 10, backgroundColor = context.getColorCompat(R.color.buttonPrimaryBackground)
    )
    private val checkedBackground: GradientDrawable = DrawableFactory.createShape(
        context, 0, 10, backgroundColor = context.getColorWithAlpha(R.color.pageParagraphForeground, 0.2f)
    )
    private val transparentDrawable = ColorDrawable(Color.TRANSPARENT)

    private val dimmedTextColor = context.getColorWithAlpha(R.color.pageParagraphForeground, 0.7f)
    private val checkedTextColor = context.getColorCompat(R.color.buttonPrimaryForeground)
    private val textColor = context.getColorCompat(R.color.pageParagraphForeground)
    /**
     * The first matching entry wins, so checked plus focused must come before checked or focused
     * alone. A row with neither state gets the dimmed colour.
     */
    private val textColors = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_checked, android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_focused),
            StateSet.NOTHING,
        ), intArrayOf(
            checkedTextColor,
            textColor,
            checkedTextColor,
            dimmedTextColor,
        )
    )

    private var items: List<String> = listOf()
    private var onPositionSelected: (Int) -> Unit = {}

    var selectedPosition: Int? = null
        private set

    fun setItems(value: List<String>) {
        items = value

        // Replacing the list always resets the selection to the first item, and the listener is
        // called with 0 before the full refresh below.
        selectPosition(
            if (value.any()) 0 else null
        )

        notifyDataSetChanged()
    }

    fun setOnPositionSelected(listener: (Int) -> Unit) {
        onPositionSelected = listener
    }

    fun selectPosition(value: Int?) {
        val currentPosition = selectedPosition
        selectedPosition = value

        if (currentPosition != null) {
            // Selecting the same position again skips the old-row refresh, but still rebinds that
            // row and calls the listener again.
            if (currentPosition != value) {
                notifyItemChanged(currentPosition)
            }
        }

        if (value != null) {
            notifyItemChanged(value)
            onPositionSelected(value)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val rootView = viewHolder.binding.root

        // Rows with any other root type are left without text or a click handler.
        if (rootView !is AppCompatCheckedTextView) {
            return
        }

        rootView.text = items[position]
        rootView.isChecked = selectedPosition == position
        // The listener captures the position at bind time, so it stays correct only while rows are
        // rebound after the list changes, as setItems does.
        rootView.setOnClickListener { selectPosition(position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = ViewHolder(parent)
        val rootView = viewHolder.binding.root

        if (rootView !is AppCompatCheckedTextView) {
            return viewHolder
        }

        // Entries are matched in order, as with the text colours. Checked plus focused gets the
        // highlight, checked alone the translucent fill and focused alone the highlight.
        // Everything else is transparent.
        val backgroundDrawable = StateListDrawable()
        backgroundDrawable.addState(
            intArrayOf(
                android.R.attr.state_checked,
                android.R.attr.state_focused,
            ), highlightBackground
        )
        backgroundDrawable.addState(intArrayOf(android.R.attr.state_checked), checkedBackground)
        backgroundDrawable.addState(intArrayOf(android.R.attr.state_focused), highlightBackground)
        backgroundDrawable.addState(StateSet.NOTHING, transparentDrawable)

        rootView.background = backgroundDrawable
        rootView.setTextColor(textColors)

        return viewHolder
    }

    class ViewHolder(
        parent: ViewGroup,
        val binding: ViewBinding = EpgItemDateBinding.inflate(parent.context.inflater, parent, false)
    ) : RecyclerView.ViewHolder(binding.root)
}
