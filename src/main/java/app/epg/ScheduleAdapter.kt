/*
 * Shows one channel's programme schedule as a RecyclerView list, choosing between a live-details
 * row and a column row by channelViewType. setChannelAndSchedules replaces the data and clears the
 * selection. Each row holder binds text, progress and listeners from a ContentItem, and a click or
 * focus moves selectedIndex and reports the channel and schedule ids. While the adapter is
 * attached to a RecyclerView, a ScheduleDiffNotifier ticks on the main thread: it refreshes rows
 * whose programmes come on air and reports through onScheduleFocused when the first on-air
 * programme changes. Holders are inner classes, so they all share the adapter's selection state.
 */
package app.epg

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.StateSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.binding.DrawableFactory
import app.databinding.EpgItemColumnScheduleBinding
import app.databinding.EpgItemDetailsScheduleBinding
import app.extensions.dpToPxInt as dp
import app.extensions.getColorCompat
import app.extensions.getColorWithOpacity as getColorWithAlpha
import app.extensions.getDrawableNormalized as getDrawable
import app.extensions.hasEndedBefore
import app.extensions.isOnAir
import app.extensions.isPlayableNow
import app.extensions.inflater as layoutInflater
import app.extensions.getColor as resolveColor
import app.extensions.getScheduleDuration
import com.farmjournalradio.my.farm.radio.R
import javax.inject.Provider
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.content.ContentItem
import androidx.core.view.ViewCompat

/**
 * A channelViewType of 0 selects LiveScheduleViewHolder and any other value selects column rows; a
 * value of 2 also limits titles to one line. networkTimeProvider is read on each live-row bind to
 * dim programmes that have already ended.
 */
class ScheduleAdapter(
    private val channelViewType: Int,
    private val networkTimeProvider: Provider<Long>,
) : RecyclerView.Adapter<ScheduleAdapter.BaseScheduleViewHolder>() {

    /**
     * Built around this adapter so that its schedule extension resolves to schedules; it runs only
     * between attach and detach.
     */
    private val notifier = ScheduleDiffNotifier(this)

    /**
     * Called with (channel id, schedule id) when a row is clicked, and by selectSchedule for
     * non-blank ids; holders capture it at creation and install a click listener only when it is
     * non-null.
     */
    var onItemSelected: ((String, String) -> Unit)? = null
    /**
     * Called with (channel id, schedule id) when a row gains focus; holders capture it at
     * creation, so setting it later does not affect existing rows.
     */
    var onItemFocused: ((String, String) -> Unit)? = null
    /**
     * Receives (channel id, previous first on-air id, new first on-air id) from the notifier;
     * either id is null when nothing was or is on air.
     */
    var onScheduleFocused: ((String, String?, String?) -> Unit)? = null

    var channel: ContentItem = ContentItem()
    var schedules: List<ContentItem> = listOf()
    /**
     * Set by selectSchedule and cleared by setChannelAndSchedules, but row clicks and focus move
     * only selectedIndex, so the two can disagree.
     */
    var selectedSchedule: ContentItem? = null
    var selectedIndex: Int? = null
        private set

    init {
        // Needed for getItemId to take effect; the ids come from schedule id hashes.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = schedules.size

    /**
     * Falls back to the position when it is out of range or the item has no id; two schedules
     * whose ids hash alike share an item id.
     */
    override fun getItemId(position: Int): Long = schedules.getOrNull(position)?.id?.hashCode()?.toLong() ?: position.toLong()

    /**
     * Holders capture the channel and callbacks current at creation. applyStyle runs once here
     * because it sets only item-independent drawables and colours, while bind runs for every
     * position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseScheduleViewHolder =
        (if (channelViewType == 0) LiveScheduleViewHolder(parent, channel, onItemSelected, onItemFocused) else ScheduleItemViewHolder(
            parent,
            channel,
            onItemSelected,
            onItemFocused
        )).apply { applyStyle() }

    override fun onBindViewHolder(holder: BaseScheduleViewHolder, position: Int) {
        // Indexes directly, so position must be inside schedules.
        holder.bind(position, schedules[position])
    }

    /**
     * Example: with schedule ids [a, b, c], selecting "b" sets selectedSchedule to b and
     * selectedIndex to 1, then reports (channel.id, "b"). An id not in the list leaves both null
     * but still invokes onItemSelected. No rows are redrawn here, so checked state shows on the
     * next bind.
     */
    fun selectSchedule(selectedScheduleId: String) {
        if (!selectedScheduleId.isBlank()) {
            selectedSchedule = schedules.firstOrNull { it.id == selectedScheduleId }
            selectedIndex = schedules.indexOfFirst { it.id == selectedScheduleId }.takeIf { it >= 0 }
            onItemSelected?.invoke(channel.id, selectedScheduleId)
        } else {
            // A blank id clears the selection without invoking onItemSelected.
            selectedSchedule = null
            selectedIndex = null
        }
    }

    fun setChannelAndSchedules(channel: ContentItem, schedule: List<ContentItem>) {
        this.channel = channel
        this.schedules = schedule
        this.selectedSchedule = null
        this.selectedIndex = null
        // Rebinds every row because data and selection change together.
        this.notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Only an id change is reported. Example: on the first tick previousItems is empty, so if
        // programme x is on air the callback gets (channel.id, null, x.id). channel is read at
        // call time, so the callback follows later setChannelAndSchedules calls.
        notifier.listener = { oldContent, _, newContent, _ ->
            if (newContent?.id != oldContent?.id) onScheduleFocused?.invoke(channel.id, oldContent?.id, newContent?.id)
        }
        // Runs a first check immediately, then repeats every second.
        notifier.start()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Removing the pending tick keeps the main-thread handler from refreshing a detached
        // adapter.
        notifier.stop()
        notifier.listener = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Subclasses supply the five views from their binding, and bind fills them for one schedule.
     * Being an inner class lets rows read and write the adapter's selectedIndex and read
     * channelViewType.
     */
    abstract inner class BaseScheduleViewHolder(
        parent: ViewGroup,
        val channel: ContentItem,
        val onItemSelected: ((String, String) -> Unit)?,
        val onItemFocused: ((String, String) -> Unit)?,
        binding: ViewBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        abstract val container: ViewGroup
        abstract val progressBar: ProgressBar
        abstract val startsAtView: AppCompatTextView
        abstract val titleView: AppCompatTextView
        abstract val subtitleView: AppCompatTextView

        val context: Context = parent.context
        val transparentBackground: ColorDrawable = ColorDrawable(Color.TRANSPARENT)
        val focusBackground: GradientDrawable = DrawableFactory.createShape(context, 0, 4, backgroundColor = context.getColorCompat(R.color.buttonPrimaryBackground))
        val headingColor: Int = context.getColorCompat(R.color.pageHeadingForeground)
        val buttonTextColor: Int = context.getColorCompat(R.color.buttonPrimaryForeground)
        protected val mutedTextColor: Int = context.getColorWithAlpha(R.color.pageHeadingForeground, 0.70F)
        /**
         * The first matching state wins: focused text uses the button foreground, and any other
         * state uses the heading colour.
         */
        protected val normalTextColors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_focused), StateSet.NOTHING),
            intArrayOf(buttonTextColor, headingColor)
        )
        /**
         * Like normalTextColors, except unfocused text is the heading colour at 70% opacity.
         */
        protected val focusedTextColors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_focused), StateSet.NOTHING),
            intArrayOf(buttonTextColor, mutedTextColor)
        )

        open fun bind(position: Int, schedule: ContentItem) {
            // Only Checkable containers show selection. The row at selectedIndex is checked and
            // every other row is unchecked, which also resets recycled rows.
            container.takeIf { it is Checkable }?.apply { (this as Checkable).isChecked = selectedIndex == position }

            onItemSelected?.let {
                container.setOnClickListener { _ ->
                    selectIndex(position)
                    // This row is checked directly; selectIndex only rebinds the previously
                    // selected row so that it unchecks.
                    container.takeIf { it is Checkable }?.apply { (this as Checkable).isChecked = true }
                    // Uses the adapter's current channel while the holder is bound to a
                    // ScheduleAdapter, and otherwise the channel captured at creation.
                    it.invoke(((bindingAdapter as? ScheduleAdapter)?.channel ?: channel).id, schedule.id)
                }
            }

            onItemFocused?.let {
                // Losing focus does nothing; gaining focus selects the row just as a click does.
                container.setOnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus) return@setOnFocusChangeListener

                    selectIndex(position)
                    container.takeIf { it is Checkable }?.apply { (this as Checkable).isChecked = true }
                    it.invoke(((bindingAdapter as? ScheduleAdapter)?.channel ?: channel).id, schedule.id)
                }
            }

            // Row 0 keeps full-strength heading text when unfocused, while later rows are muted to
            // 70% until focused.
            val colorStateList = if (position == 0) normalTextColors else focusedTextColors

            with(startsAtView) {
                setTextColor(colorStateList)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5F)
                text = schedule.get("scheduleStartsAt")?.toString()
            }

            with(titleView) {
                setTextColor(colorStateList)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5F)
                text = schedule.get("scheduleTitle")?.toString()
                // Column mode 2 limits titles to one line ending in an ellipsis.
                if (this@ScheduleAdapter.channelViewType == 2) {
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }
                // A missing field gives null text, which reads back as blank and hides the view.
                visibility = if (text.isBlank()) View.GONE else View.VISIBLE
            }

            with(subtitleView) {
                setTextColor(colorStateList)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 11F)
                text = schedule.get("scheduleSubTitle")?.toString()
                visibility = if (text.isBlank()) View.GONE else View.VISIBLE
            }

            with(progressBar) {
                // Example: a programme with a duration of 1,800,000 that started 600,000 before
                // now shows a bar one-third full. Programmes not on air hide the bar.
                if (schedule.isOnAir()) {
                    max = schedule.getScheduleDuration().toInt()
                    progress = (System.currentTimeMillis() - schedule.scheduleStartsAtEpoch).toInt()
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
        }

        /**
         * Rebinds the old row only when it differs, so refocusing the same row triggers no redraw.
         */
        fun selectIndex(position: Int) {
            if (selectedIndex != null && selectedIndex != position) {
                notifyItemChanged(selectedIndex!!)
            }
            selectedIndex = position
        }

        /**
         * The track is the heading colour at 20% opacity and the fill is the full heading colour,
         * with corners rounded by 2.
         */
        open fun applyStyle() {
            with(progressBar) {
                progressDrawable = DrawableFactory.createProgressDrawable(
                    context.getColorWithAlpha(R.color.pageHeadingForeground, 0.2F),
                    context.getColorCompat(R.color.pageHeadingForeground),
                    rounded = 2.0F
                )
            }
        }
    }

    inner class ScheduleItemViewHolder(
        parent: ViewGroup,
        channel: ContentItem,
        onItemSelected: ((String, String) -> Unit)? = null,
        onItemFocused: ((String, String) -> Unit)? = null,
        private val binding: EpgItemColumnScheduleBinding = EpgItemColumnScheduleBinding.inflate(
            parent.context.layoutInflater,
            parent,
            false
        ),
    ) : BaseScheduleViewHolder(parent, channel, onItemSelected, onItemFocused, binding) {

        override val container: ViewGroup
            get() = binding.root

        override val startsAtView: AppCompatTextView
            get() = binding.textStartsAt

        override val subtitleView: AppCompatTextView
            get() = binding.textSubtitle

        override val titleView: AppCompatTextView
            get() = binding.textTitle

        override val progressBar: ProgressBar
            get() = binding.progressBar

        override fun applyStyle() {
            super.applyStyle()
            // Set once because it does not depend on the item: focused rows get the
            // button-coloured shape and all others are transparent.
            binding.root.setBackground(StateListDrawable().apply {
                addState(
                    intArrayOf(android.R.attr.state_focused),
                    focusBackground
                )
                addState(StateSet.NOTHING, transparentBackground)
            })
        }
    }

    inner class LiveScheduleViewHolder(
        parent: ViewGroup,
        channel: ContentItem,
        onItemSelected: ((String, String) -> Unit)? = null,
        onItemFocused: ((String, String) -> Unit)? = null,
        private val binding: EpgItemDetailsScheduleBinding = EpgItemDetailsScheduleBinding.inflate(
            parent.context.layoutInflater,
            parent,
            false
        ),
    ) : BaseScheduleViewHolder(parent, channel, onItemSelected, onItemFocused, binding) {

        override val container: ViewGroup
            get() = binding.root

        override val startsAtView: AppCompatTextView
            get() = binding.textStartsAt

        override val subtitleView: AppCompatTextView
            get() = binding.textSubtitle

        override val titleView: AppCompatTextView
            get() = binding.textTitle

        val playableIcon: AppCompatImageView
            get() = binding.playableIcon

        override val progressBar: ProgressBar
            get() = binding.progressBar

        /**
         * The paragraph colour at 20% opacity, shown behind a checked row that is not focused.
         */
        private val liveBackground = DrawableFactory.createShape(context, 0, 4, backgroundColor = context.getColorWithAlpha(R.color.pageParagraphForeground, 0.2F))
        private val liveColor = context.getColorCompat(R.color.pageParagraphForeground)
        /**
         * Order matters because the first match wins: checked plus focused must come before
         * checked alone, so a focused selected row shows button text rather than liveColor.
         */
        private val liveTextColors: ColorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked, android.R.attr.state_focused),
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_focused),
                StateSet.NOTHING
            ),
            intArrayOf(
                buttonTextColor,
                liveColor,
                buttonTextColor,
                headingColor
            )
        )

        override fun bind(position: Int, schedule: ContentItem) {
            super.bind(position, schedule)

            // Programmes that ended before the network time are drawn at half opacity and all
            // others fully opaque, which also resets recycled rows.
            container.alpha = if (schedule.hasEndedBefore(networkTimeProvider.get())) .5F else 1F
            // Rebuilt on each bind with the same ordering as liveTextColors: focus takes
            // precedence over checked, and a checked row alone gets liveBackground.
            container.setBackground(StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_checked, android.R.attr.state_focused), focusBackground)
                addState(intArrayOf(android.R.attr.state_checked), liveBackground)
                addState(intArrayOf(android.R.attr.state_focused), focusBackground)
                addState(StateSet.NOTHING, transparentBackground)
            })

            // Replaces the colours that the base bind just set, so the row-0 rule does not apply
            // to live rows.
            startsAtView.setTextColor(liveTextColors)
            titleView.setTextColor(liveTextColors)
            subtitleView.setTextColor(liveTextColors)

            binding.liveText.visibility = if (schedule.isOnAir()) View.VISIBLE else View.GONE

            playableIcon.apply {
                // Shown for programmes that are on air or playable now, and tinted to follow the
                // same checked and focused states as the text.
                if (schedule.isOnAir() || schedule.isPlayableNow()) {
                    setImageDrawable(context.getDrawable("play_1"))
                    imageTintList = liveTextColors
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
        }

        override fun applyStyle() {
            super.applyStyle()

            with(binding.liveText) {
                setTextColor(liveTextColors)
                // The tint is the live indicator colour in every state, and the label text comes
                // from the "player.live" translation key.
                ViewCompat.setBackgroundTintList(binding.liveText, ColorStateList.valueOf(resolveColor(R.color.videoPlayerLiveIndicator)))
                text = DefaultBindingElement.translate("player.live")
            }
        }
    }

}
