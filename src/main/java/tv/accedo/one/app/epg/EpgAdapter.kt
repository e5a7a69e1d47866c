/*
 * Lays out a programme guide as one column per channel, each column holding a nested vertical list
 * of that channel's programmes that have not yet ended. All columns share one view pool. A single
 * adapter-wide mode sets each column's look. Mode 1 shows the full schedule with no height cap.
 * Mode 2 shows a height-capped, focusable schedule whose click reports the programme that is live.
 * Mode 3 hides the schedule and only reports clicks. setSchedules replaces all data and rebinds
 * every column. Channel logos load by URL, and the channel title text is the fallback.
 */
package tv.accedo.one.app.epg

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.binding.DrawableFactory
import app.databinding.EpgItemColumnBinding
import app.extensions.dpToPx
import app.extensions.getDrawableNormalized as drawableByName
import app.extensions.getColorCompat
import app.extensions.hasEndedBefore
import app.extensions.isLiveAt
import app.extensions.isTablet
import app.extensions.inflater
import javax.inject.Provider
import app.epg.ScheduleAdapter
import com.farmjournalradio.my.farm.radio.R
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.resource.ResourceLoader

/**
 * viewType is fixed for the whole adapter and handed to every holder; the viewType RecyclerView
 * passes to onCreateViewHolder is not used.
 */
internal class EpgAdapter(
    val bindingContext: BindingContext,
    val viewType: Int,
    val networkTimeProvider: Provider<Long>,
    val itemWidthPx: Int,
    val onItemSelected: (channelId: String?, itemId: String?) -> Unit
) : RecyclerView.Adapter<EpgAdapter.EpgViewHolder>() {

    /**
     * Shared by every column's nested schedule list, so programme item views are reused across
     * channels.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()
    /**
     * Columns follow the map's key iteration order, and positions index into the keys, so that
     * order must stay stable between calls.
     */
    private var schedules: Map<ContentItem, List<ContentItem>> = emptyMap()

    init {
        setHasStableIds(true)
    }

    /**
     * Replaces the whole map and rebinds every column with no diffing.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setSchedules(value: Map<ContentItem, List<ContentItem>>) {
        schedules = value
        notifyDataSetChanged()
    }

    override fun getItemCount() = schedules.size

    /**
     * The id is the channel id's hash code widened to Long, or the position when the channel or
     * its id is null; channel ids with equal hash codes get equal ids.
     */
    override fun getItemId(position: Int) = schedules.keys.elementAtOrNull(position)?.id?.hashCode()?.toLong() ?: position.toLong()

    override fun onBindViewHolder(holder: EpgViewHolder, position: Int) {
        // elementAt walks the key set, so binding position n takes n steps.
        val channel = schedules.keys.elementAt(position)
        // Programmes that ended before the current network time are dropped each time the column
        // binds.
        val items = schedules[channel]?.filter {
            !it.hasEndedBefore(networkTimeProvider.get())
        }
        holder.bind(channel, items ?: emptyList())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = EpgViewHolder(
        parent,
        this.viewType,
        bindingContext,
        onItemSelected
    )

    inner class EpgViewHolder(
        parent: ViewGroup,
        private val viewType: Int,
        private val bindingContext: BindingContext,
        private val onItemSelected: (channelId: String?, itemId: String?) -> Unit,
        private val binding: EpgItemColumnBinding = EpgItemColumnBinding.inflate(
            parent.context.inflater,
            parent,
            false
        )
    ) : RecyclerView.ViewHolder(binding.root) {

        private val parentView: ViewGroup = parent
        private val context = parent.context
        // Height cap for mode 2: 448 dp on tablets and 244 dp otherwise, converted to pixels.
        private val maxHeight = context.dpToPx(
            if (context.isTablet()) 448 else 244
        )
        private val channelBackground = DrawableFactory.createShape(
            context = context,
            shape = GradientDrawable.RECTANGLE,
            radius = 4,
            backgroundColor = Color.TRANSPARENT,
            strokeColor = context.getColorCompat(R.color.pageSecondaryBackground)
        )
        // Focus frame with a 5-pixel stroke and 4 dp corners, drawn only while the column is
        // focused.
        private val focusDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = context.dpToPx(4).toFloat()
            setStroke(5, context.getColorCompat(R.color.itemFocusFrame))
            setBounds(0, 0, binding.root.measuredWidth, binding.root.measuredHeight)
        }

        init {


            // Modes 2 and 3 make the whole column a single focus target and keep focus out of its
            // children, so D-pad focus lands on the column and its click handler.
            if (viewType in arrayOf(2, 3)) {
                binding.root.isFocusable = true
                binding.root.isFocusableInTouchMode = false
                binding.root.descendantFocusability =
                    ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }

            // Border layer underneath, with a state list on top that shows the focus frame only in
            // the focused state.
            binding.root.background = LayerDrawable(
                arrayOf(
                    channelBackground,
                    StateListDrawable().apply {
                        addState(intArrayOf(android.R.attr.state_focused), focusDrawable)
                        addState(StateSet.NOTHING, null)
                    }
                )
            )

            with(binding.recyclerViewSchedule) {

                val lm = EpgLayoutManager(context)

                setRecycledViewPool(recycledViewPool)
                layoutManager = lm
                adapter = ScheduleAdapter(
                    viewType,
                    networkTimeProvider
                ).apply {
                    // Programme items in the nested list report selection through the same
                    // callback as the column itself.
                    this.onItemSelected = this@EpgViewHolder.onItemSelected
                }
                // With no item animator, schedule changes apply without animation.
                setItemAnimator(null)
            }

            binding.textTitle.setTextColor(context.getColorCompat(R.color.pageHeadingForeground))
        }

        fun bind(channel: ContentItem, schedule: List<ContentItem>) {
            // Both the schedule and the empty view start hidden and only showSchedule reveals one,
            // so mode 3 shows neither.
            binding.recyclerViewSchedule.visibility = View.GONE
            binding.noResultLayout.visibility = View.GONE

            // Starting from the current cap means an unknown viewType leaves the height unchanged.
            var maxHeight = binding.root.maxHeight
            var constraint = R.id.guideline_header

            when (viewType) {

                1 -> {
                    showSchedule(binding, channel, schedule)
                    maxHeight = Int.MAX_VALUE
                }

                2 -> {
                    maxHeight = this.maxHeight
                    showSchedule(binding, channel, schedule)
                    setupClickListener(binding, channel, schedule)
                }

                3 -> {
                    // Mode 3 caps the column height at the item width, making it square at most.
                    maxHeight = itemWidthPx
                    // Anchor 0 is ConstraintLayout's parent id, so the logo and title attach to
                    // the column top instead of the header guideline.
                    constraint = 0
                    setupClickListener(binding, channel, schedule)
                }
            }

            binding.root.setMaxHeight(maxHeight)
            binding.imageChannelLogo.applyConstraintAnchor(constraint)
            binding.textTitle.applyConstraintAnchor(constraint)

            // A missing logo URL becomes an empty string.
            val imgUrl = channel.get("channelImageUrl")?.toString() ?: ""

            // The tag holds the last URL that loaded, or an empty string after a failure, so a
            // rebind with the same URL skips the reload; success shows the logo and clears the
            // title, failure hides the logo and shows the title.
            if (binding.imageChannelLogo.getTag() != imgUrl) {
                run {
                    ResourceLoader.loadImage(binding.imageChannelLogo, imgUrl, done = {
                        binding.imageChannelLogo.tag = imgUrl
                        binding.imageChannelLogo.visibility = View.VISIBLE
                        binding.textTitle.text = ""
                    }, error = {
                        binding.imageChannelLogo.tag = ""
                        binding.imageChannelLogo.visibility = View.GONE
                        binding.textTitle.text = channel.get("channelTitle")?.toString()
                    })
                }
            } else if (imgUrl.isEmpty()) {
                // Reached when the URL is empty and the tag already matches, for example after an
                // earlier failure set the tag to an empty string; the title is then shown without
                // a load.
                binding.textTitle.text = channel.get("channelTitle")?.toString()
            }
        }

        // Layout params are assigned back so the changed top anchor causes a new layout.
        private fun View.applyConstraintAnchor(anchor: Int) {
            (layoutParams as ConstraintLayout.LayoutParams).also {
                it.topToTop = anchor
                layoutParams = it
            }
        }

        // Picks the nested list when there are programmes and the off-air view otherwise, fills
        // the chosen view, then makes it visible.
        private fun showSchedule(
            binding: EpgItemColumnBinding,
            channel: ContentItem,
            schedule: List<ContentItem>
        ) {
            (if (schedule.isNotEmpty()) binding.recyclerViewSchedule
            else binding.noResultLayout).let {
                when (it) {
                    binding.noResultLayout -> {
                        // An empty schedule shows the translated off-air title and text, with an
                        // icon looked up by drawable name.
                        binding.noResultLayout.setTitle(bindingContext.translate("programlist.offAir.title"))
                        binding.noResultLayout.setDescription(bindingContext.translate("programlist.offAir.text"))
                        binding.noResultLayout.setIconDrawable(
                            it.context.drawableByName("empty_tab_menu")
                        )
                    }
                    binding.recyclerViewSchedule -> {
                        (binding.recyclerViewSchedule.adapter as? ScheduleAdapter)?.setChannelAndSchedules(
                            channel,
                            schedule
                        )
                    }
                }
                it.visibility = View.VISIBLE
            }
        }

        private fun onItemClick(
            holder: EpgViewHolder,
            channel: ContentItem,
            item: ContentItem?,
            it: View
        ) {

            val channelId = channel.id
            // When no programme is live, the item id is reported as an empty string.
            val itemId = item?.id ?: ""

            holder.onItemSelected.invoke(channelId, itemId)
        }

        private fun setupClickListener(
            binding: EpgItemColumnBinding,
            item: ContentItem,
            list: List<ContentItem>
        ) {
            // The live programme is found when the listener is set at bind time, so a later click
            // reports that programme even if another one is live by then.
            val listItem = list.find {
                it.isLiveAt(networkTimeProvider.get())
            }
            binding.root.setOnClickListener {
                onItemClick(this, item, listItem, it)
            }
        }
    }
}
