/*
 * Shows a list of player track formats as selectable rows and reports the picked row through
 * LiveData. Rows are styled once when created, with a text colour and tint that change with focus
 * and selection. Binding marks the row whose position matches the current selection and makes a
 * click select that row. selectPosition records the choice and redraws both the old and new rows,
 * so only one row appears selected at a time.
 */
package tv.accedo.one.playercontrols.one

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.extensions.ViewUtils
import androidx.core.widget.TextViewCompat
import com.farmjournalradio.my.farm.radio.R
import logging.Logger
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/**
 * The list is read by position for display, selection bounds and item count.
 */
class TrackAdapter(context: Context, private val trackList: List<VideoPlayer.TrackFormat>) :
    RecyclerView.Adapter<TrackAdapter.TrackViewHolder>() {
    class TrackViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Shared by every row's text and compound drawables; the first matching state wins, so a row
     * that is both focused and selected gets the focused colour.
     */
    private val textColor: ColorStateList
    /**
     * Rows without focus get the paragraph colour at 5% opacity.
     */
    private val backgroundTint: ColorStateList
    /**
     * Holds the position of the chosen row, or null until anything is selected; callers observe it
     * through selected.
     */
    private val _selected = MutableLiveData<Int>()
    val selected: LiveData<Int> = _selected

    init {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_selected),
            intArrayOf()
        )
        textColor = ColorStateList(
            states,
            intArrayOf(
                ViewUtils.getThemeColor(context, R.color.buttonPrimaryForeground),
                ViewUtils.getThemeColor(context, R.color.dialogParagraphForeground),
                ViewUtils.getColorWithOpacity(context, R.color.dialogParagraphForeground, 0.7f)
            )
        )
        backgroundTint = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_focused),
                intArrayOf()
            ),
            intArrayOf(
                ViewUtils.getThemeColor(context, R.color.buttonPrimaryBackground),
                ViewUtils.getColorWithOpacity(context, R.color.dialogParagraphForeground, 0.05f)
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_one_track, parent, false)
        val holder = TrackViewHolder(view)
        // All rows share one tint list, so this is applied once per created view and not on each
        // bind.
        holder.itemView.backgroundTintList = backgroundTint

        // Text colour and drawable tint are applied only when the inflated layout root is an
        // AppCompatTextView.
        if (holder.itemView is AppCompatTextView) {
            val textView = holder.itemView as AppCompatTextView
            textView.setTextColor(textColor)
            TextViewCompat.setCompoundDrawableTintList(textView, textColor)
        }

        return holder
    }

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        // Rows are recycled, so the selected flag must be reset on every bind and not only set on
        // the chosen row.
        holder.itemView.isSelected = _selected.value == position
        // The listener captures the position it was bound at; it stays correct because
        // selectPosition rebinds the changed rows.
        holder.itemView.setOnClickListener {
            selectPosition(position)
        }
        (holder.itemView as? TextView)?.run {
            text = getTrackFormat(position).displayText
        }
    }

    override fun getItemCount(): Int = trackList.size

    fun getTrackFormat(position: Int): VideoPlayer.TrackFormat {
        return trackList[position]
    }

    /**
     * An index outside 0 until the list size is only logged, and the selection is left as it was.
     */
    fun selectPosition(position: Int) {
        if (position < trackList.size && position >= 0) {
            val previous = _selected.value
            // This is set even when the position equals the current one, so observers are notified
            // again for a repeated pick.
            _selected.value = position
            if (previous != null) {
                // Redrawing the previous row clears its selected state. For example, moving from 1
                // to 3 rebinds rows 1 and 3.
                notifyItemChanged(previous)
            }
            notifyItemChanged(position)
        } else {
            Logger.log("Selected position is incorrect: $position, while track list size: ${trackList.size}")
        }
    }
}
