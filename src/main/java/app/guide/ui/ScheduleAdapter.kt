/*
 * Lists schedule items as expandable rows. Tapping a row makes it the single selected row, which
 * fades in its description and scrolls the row into view. Rows that are on air show an on-now
 * label, a play button that calls the listener, and a progress bar of elapsed time. Stable ids
 * come from item ids. A ScheduleDiffNotifier built on this adapter is started when the adapter
 * attaches to a RecyclerView and stopped when it detaches, and the attached RecyclerView is kept
 * for scrolling.
 */
package app.guide.ui

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ProgramListScheduleBinding
import app.epg.ScheduleDiffNotifier
import app.extensions.isOnAir
import app.extensions.inflater as layoutInflater
import app.ui.style.ButtonStyles.getViewHolderColor
import app.ui.style.ButtonStyles.getViewHolderColorAlpha
import com.farmjournalradio.my.farm.radio.R
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.Schedule
import tv.accedo.one.core.model.content.ContentItem

class ScheduleAdapter(
    private val properties: Schedule.Properties,
    private val bindingContext: BindingContext,
    private val playNowClickListener: PlayNowClickListener
) : RecyclerView.Adapter<ScheduleViewHolder>() {

    private var schedule: List<ContentItem> = listOf()
    private var selectedPosition = RecyclerView.NO_POSITION
    private var recyclerView: RecyclerView? = null

    private val refresher = ScheduleDiffNotifier(this)

    init {
        // With stable ids, RecyclerView matches holders to items through getItemId rather than by
        // position alone.
        setHasStableIds(true)
    }

    fun getSchedule(): List<ContentItem> = schedule

    /**
     * The selection is dropped because the old position would point at a different item in the new
     * list.
     */
    fun setSchedule(schedule: List<ContentItem>) {
        this.schedule = schedule
        this.selectedPosition = RecyclerView.NO_POSITION
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return schedule.size
    }

    /**
     * Uses the hash of the item id, or the position itself when the position is out of range or
     * the id is null.
     */
    override fun getItemId(position: Int) =
        (schedule.getOrNull(position)?.id?.hashCode() ?: position).toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder {
        val holder = ScheduleViewHolder(
            ProgramListScheduleBinding.inflate(parent.context.layoutInflater, parent, false)
        )

        val foregroundColor = getViewHolderColor(holder, R.color.tabMenuForeground)
        holder.binding.time.setTextColor(foregroundColor)
        holder.binding.title.setTextColor(foregroundColor)
        holder.binding.description.setTextColor(foregroundColor)

        // Alpha 25 out of 255 makes the divider and the backgrounds the foreground colour at about
        // 10% opacity.
        val dividerColor = ColorUtils.setAlphaComponent(foregroundColor, 25)
        holder.binding.timeBg.setBackgroundColor(dividerColor)
        holder.binding.descriptionContainer.setBackgroundColor(dividerColor)
        holder.binding.divider.setBackgroundColor(dividerColor)

        val accentColor = getViewHolderColor(holder, R.color.tabMenuForeground)
        holder.binding.onNow.setTextColor(accentColor)
        holder.binding.subtitle.setTextColor(accentColor)

        val progressColor = getViewHolderColor(holder, R.color.buttonPrimaryBackground)
        holder.binding.progressBar.progressTintList = ColorStateList.valueOf(progressColor)

        val progressBackgroundColor = getViewHolderColorAlpha(
            holder,
            R.color.pageHeadingForeground,
            alpha = 0.1f
        )

        holder.binding.progressBar.setBackgroundColor(progressBackgroundColor)

        holder.binding.onNow.text =
            bindingContext.translate("programlist.onNow")

        holder.binding.play.setOnClickListener {
            playNowClickListener.onPlayNow()
        }

        // Tapping the selected row collapses it (the selection becomes NO_POSITION); tapping any
        // other row moves the selection there.
        holder.itemView.setOnClickListener {
            val position = holder.layoutPosition
            val previousPosition = selectedPosition

            selectedPosition = if (selectedPosition == position) {
                RecyclerView.NO_POSITION
            } else {
                position
            }

            // The Unit payload lets the default item animator rebind the same holder instead of
            // cross-fading a new one, so the user sees the description fade set up in
            // onBindViewHolder.
            notifyItemChanged(previousPosition, Unit)
            notifyItemChanged(selectedPosition, Unit)

            recyclerView?.smoothScrollToPosition(position)
        }

        return holder
    }

    override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {
        val image = schedule[position]
        val title = image.get("scheduleTitle")?.toString() ?: ""
        val subtitle = image.get("scheduleSubTitle")?.toString() ?: ""
        var time = image.get("scheduleStartsAt")?.toString() ?: ""
        val startsAt = image.scheduleStartsAtEpoch
        val endsAt = image.scheduleEndsAtEpoch
        val onAir = image.isOnAir()

        with(holder.binding) {
            this.title.text = title

            if (subtitle.isBlank()) {
                this.subtitle.isVisible = false
                this.title.maxLines = 2
            } else {
                this.subtitle.apply {
                    text = subtitle
                    isVisible = true
                }

                this.title.maxLines = 1
            }

            // The fade starts only when the panel is hidden, so rebinding a row that is already
            // expanded leaves it as it is.
            if (selectedPosition == position &&
                this.descriptionContainer.isVisible != true
            ) {
                // The evaluated description is cached on the item
                val context = bindingContext.plusElement(image)
                // The description is evaluated once per item and stored under scheduleDescription,
                // so later expansions reuse the stored value.
                image.put(
                    "scheduleDescription",
                    image.get("scheduleDescription")
                        ?: context.evaluate(properties.scheduleDescription)
                )

                this.description.text =
                    image.get("scheduleDescription")?.toString()
                this.descriptionContainer.apply {
                    alpha = 0f
                    isVisible = true

                    animate()
                        .setDuration(300)
                        .alpha(1f)
                }
            } else if (selectedPosition != position) {
                // Any running fade is cancelled before hiding, so an unfinished animation cannot
                // leave the panel half shown.
                this.descriptionContainer.animate().cancel()
                this.descriptionContainer.isVisible = false
            }

            this.time.text = time

            // INVISIBLE keeps these views' space in the layout, whereas the progress bar below is
            // set gone.
            val onAirVisibility = if (onAir) View.VISIBLE else View.INVISIBLE
            this.onNow.visibility = onAirVisibility
            this.timeBg.visibility = onAirVisibility
            this.play.visibility = onAirVisibility
            this.time.alpha = if (onAir) 1f else 0.7f

            val progressBar = this.progressBar
            if (onAir) {
                // Both values are in milliseconds. A 30-minute item that started 10 minutes ago
                // gets max 1,800,000 and progress 600,000, so the bar is a third full.
                progressBar.max = (endsAt - startsAt).toInt()
                progressBar.progress = (System.currentTimeMillis() - startsAt).toInt()
                progressBar.isVisible = true
            } else {
                progressBar.isGone = true
            }

            // The last row has no divider under it.
            this.divider.isVisible = (position != itemCount - 1)
        }
    }

    /**
     * The notifier runs only while the adapter is attached, and the RecyclerView reference is kept
     * for smoothScrollToPosition on tap.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        refresher.start()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // The notifier is stopped before the reference is cleared, the reverse of the attach
        // order.
        refresher.stop()
        this.recyclerView = null
    }

    interface PlayNowClickListener {
        fun onPlayNow()
    }
}
