/*
 * Shows one channel's programme guide: a vertical date picker, a schedule list and an info panel
 * for the focused or selected schedule. onViewCreated styles the views, wires the adapters, and
 * observes the view model's dayLabels and state so that each state switches between spinner, list
 * and no-result layout. Focus or selection in the schedule list calls showSchedule, which looks
 * the schedule up in the view model and fills the panel; the play button then hands a play action
 * to the navigator. The binding exists only between onCreateView and onDestroyView, and
 * scheduleTimer is created in onViewCreated, armed in onResume and cancelled in onPause.
 */
package tv.accedo.one.app.epg

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.farmjournalradio.my.farm.radio.R
import app.databinding.EpgDetailsBinding
import tk.ElementFactory
import app.extensions.ViewUtils
import app.epg.DateChangeNotifier
import app.epg.EpgDetailsFragmentArgs
import app.epg.InjectingEpgDetailsFragment
import app.epg.ScheduleAdapter
import app.epg.SelectableListAdapter as DatePickerAdapter
import app.extensions.hasEndedBefore
import app.extensions.isLiveAt
import app.extensions.isOnAir
import app.extensions.isPlayableNow
import app.extensions.setCornerRadiusDp
import app.extensions.withPaddingTop
import javax.inject.Inject
import javax.inject.Provider
import kotlin.math.max
import kotlinx.coroutines.launch
import logging.Logger
import app.navigation.NavigationListener
import app.ui.style.applyDesign
import tv.accedo.one.app.programlist.ProgramListViewModel
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement as DefaultBindingContext
import tv.accedo.one.core.model.OneActionPlay
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.resource.ResourceLoader

/**
 * Epg Details Fragment
 */
class EpgDetailsFragment : InjectingEpgDetailsFragment() {

    /**
     * Tracks the screen view on every onResume, using bindingContext.
     */
    @Inject
    lateinit var analytics: OneAnalytics
    /**
     * Read through get() at each use, so the on-air and not-ended checks below always compare
     * against a fresh timestamp; the same provider is shared with ScheduleAdapter and
     * DateChangeNotifier.
     */
    @Inject
    lateinit var networkTimeProvider: Provider<Long>
    @Inject
    lateinit var navigationListenerFactory: NavigationListener.NavigationListenerFactory

    /**
     * Lazy, so requireContext() and findNavController() only run on the first play click, when the
     * fragment is attached and has a nav controller.
     */
    private val navigator: NavigationListener by lazy {
        navigationListenerFactory.create(requireContext(), findNavController(), requestActivityForResult)
    }

    private val navArgs: EpgDetailsFragmentArgs by navArgs()
    /**
     * Extends the default context with a "screen" element (translated title, type "programList");
     * the same context is sent with the analytics screen view and with each play action.
     */
    private val bindingContext: BindingContext by lazy {
        DefaultBindingContext
            .plusElement(
                ElementFactory.create(
                    "screen", mapOf(
                        "title" to DefaultBindingContext.translate("programlist.title"),
                        "type" to "programList"
                    )
                )
            )
    }

    /**
     * Non-null only between onCreateView and onDestroyView; code that can run after the view is
     * gone reads it through binding?.let.
     */
    var binding: EpgDetailsBinding? = null

    private val programListViewModel: ProgramListViewModel
            by viewModels()

    // Watches for day changes while the screen is resumed.
    var scheduleTimer: DateChangeNotifier? = null

    /**
     * Fallback used when the view model reports no current channel; an empty ContentItem makes
     * channelImageUrl resolve to "".
     */
    private var channelItem: ContentItem = ContentItem()
    /**
     * Snapshot taken at SCHEDULE_LOADED and handed to the schedule adapter; it also picks the
     * default scroll position.
     */
    private var scheduleItems: List<ContentItem> = listOf()
    /**
     * -1 means no day picked yet, so the first pick of any row calls selectDay; picking the
     * already-selected row again is ignored.
     */
    private var selectedPosition = -1

    /**
     * Resets the info panel to blank with the play button gone; it does nothing once the view is
     * destroyed. It runs before every showSchedule and in the loading and empty schedule states,
     * so the panel never keeps an earlier schedule's data.
     */
    private fun clearScheduleInfo() {
        binding?.let { viewBinding ->
            viewBinding.imageSchedule.run {
                setImageResource(0)
            }
            viewBinding.textScheduleTitle.run {
                text = ""
            }
            viewBinding.textScheduleDuration.run {
                text = ""
            }
            viewBinding.textScheduleAirTime.run {
                text = ""
            }
            viewBinding.textScheduleDescription.run {
                text = ""
            }
            viewBinding.buttonSchedulePlay.run {
                visibility = View.GONE
            }
        }
    }

    /**
     * Plays the view model's current channel, not the schedule's own id, and does nothing when
     * there is no current channel. startTime = 0L is passed only when the schedule is playable
     * now; otherwise the instance defaults apply.
     */
    private fun onPlayClicked(schedule: ContentItem, view: View) {
        programListViewModel.getCurrentChannel()?.let { channel ->
            // Plays the current channel, from the start when the schedule is playable now.
            val action = if (schedule.isPlayableNow()) {
                OneActionPlay.instance(channel.id, channel.type, startTime = 0L)
            } else {
                OneActionPlay.instance(channel.id, channel.type)
            }
            navigator.handleAction(action, bindingContext)
        }
    }

    /**
     * Clears first, so a blank or unknown id leaves an empty panel and only a log line.
     */
    private fun showSchedule(scheduleId: String) {
        clearScheduleInfo()
        if (scheduleId.isBlank()) {
            Logger.log("Schedule ID is blank, not setting schedule info panel.")
            return
        }
        val schedule = programListViewModel.findSchedule(scheduleId)
        if (schedule == null) {
            Logger.log("Schedule with ID $scheduleId not found, not setting schedule info panel.")
            return
        }

        // Missing image data yields "". The callbacks resize the text around the image: on success
        // the title gets a 10 dp top margin and 2 lines and the description 4 lines; on error the
        // title moves to the top with 4 lines and the description grows to 15.
        var scheduleImageUrl = schedule["scheduleImageUrl"]?.toString() ?: ""
        binding?.let { viewBinding ->
            run {
                ResourceLoader.loadImage(
                    viewBinding.imageSchedule,
                    scheduleImageUrl,
                    crossFade = false,
                    done = {
                        viewBinding.textScheduleTitle.run {
                            (layoutParams as ConstraintLayout.LayoutParams).run {
                                topMargin = ViewUtils.dpToPx(context, 10)
                            }
                            maxLines = 2
                        }
                        viewBinding.textScheduleDescription.run {
                            maxLines = 4
                        }
                    },
                    error = {
                        viewBinding.textScheduleTitle.run {
                            (layoutParams as ConstraintLayout.LayoutParams).run {
                                topMargin = 0
                            }
                            maxLines = 4
                        }
                        viewBinding.textScheduleDescription.run {
                            maxLines = 15
                        }
                    }
                )
            }
            // Missing keys give null text, which leaves the view empty.
            viewBinding.textScheduleTitle.run {
                text = schedule["scheduleTitle"]?.toString()
            }
            viewBinding.textScheduleDuration.run {
                text = schedule["scheduleDuration"]?.toString()
            }
            viewBinding.textScheduleAirTime.run {
                text = schedule["scheduleAirTime"]?.toString()
            }
            viewBinding.textScheduleDescription.run {
                text = schedule["scheduleDescription"]?.toString()
            }
            // Shown for schedules that are on air or playable now. The listener is set again on
            // each call, so a click always acts on the schedule shown last.
            viewBinding.buttonSchedulePlay.run {
                if (schedule.isOnAir() || schedule.isPlayableNow()) {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        onPlayClicked(schedule, it)
                    }
                } else {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Reuses the binding if one is still held; because onDestroyView nulls it, each new view
     * normally gets a fresh inflate. attachToRoot is false because the fragment's container
     * attaches the root itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (this.binding == null) {
            val binding = EpgDetailsBinding.inflate(inflater, container, false)
            this.binding = binding
            return binding.root
        }
        return this.binding?.root
    }

    /**
     * Dropping the binding stops later callbacks from touching views of a destroyed hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Cancelling before super stops day-change callbacks while the screen is not resumed; onResume
     * arms the notifier again.
     */
    override fun onPause() {
        scheduleTimer?.cancel()
        super.onPause()
    }

    /**
     * onViewCreated runs before the first onResume, so scheduleTimer is already set here.
     */
    override fun onResume() {
        super.onResume()
        // Schedule the date change handler.
        scheduleTimer?.scheduleNextDateChange()
        // Track screen view.
        analytics.track("screen.view", bindingContext)
    }

    /**
     * Returns early without a binding or context. Missing nav args become "": a blank schedule id
     * leaves the default position to the adapter's selectedIndex or the time-based search below.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = this.binding ?: return
        val context = context ?: return
        val channelId = navArgs.channelId ?: ""
        val scheduleId = navArgs.scheduleId ?: ""
        // Add top padding on TV
        if (ViewUtils.isTv(context)) {
            binding.root.withPaddingTop(
                resources.getDimensionPixelSize(R.dimen.tv_top_navigation_height)
            )
        }
        binding.root.run {
            background = ColorDrawable(
                ViewUtils.getColor(
                    context,
                    R.color.pageSecondaryBackground
                )
            )
        }
        val headingColor = ViewUtils.getColor(
            context,
            R.color.pageHeadingForeground
        )
        binding.textChannelTitle.setTextColor(headingColor)
        binding.textScheduleTitle.setTextColor(headingColor)
        binding.textScheduleDuration.setTextColor(headingColor)
        binding.textScheduleAirTime.setTextColor(headingColor)
        binding.textScheduleDescription.setTextColor(headingColor)
        // Change animations are disabled so selection updates redraw in place.
        binding.recyclerViewDatePicker.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            itemAnimator = null
            adapter = DatePickerAdapter(context).apply {
                setOnPositionSelected {
                    if (this@EpgDetailsFragment.selectedPosition != it) {
                        this@EpgDetailsFragment.selectedPosition = it
                        // Turns the row position into a day offset: with
                        // dateSelectorDateInterval.past = 2, position 0 selects day -2 and
                        // position 2 selects day 0.
                        programListViewModel.selectDay(it - programListViewModel.config.dateSelectorDateInterval.past)
                    }
                }
            }
        }
        binding.recyclerViewSchedule.run {
            background = ColorDrawable(
                ViewUtils.getColor(
                    context,
                    R.color.pageBackground
                )
            )
            // Returning the focused view when a downward focus search fails keeps D-pad focus on
            // the last row instead of letting it leave the list.
            layoutManager =
                object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                    override fun onFocusSearchFailed(
                        focused: View,
                        focusDirection: Int,
                        recycler: RecyclerView.Recycler,
                        state: RecyclerView.State
                    ): View? {
                        if (focusDirection == View.FOCUS_DOWN) {
                            return focused
                        }
                        return super.onFocusSearchFailed(focused, focusDirection, recycler, state)
                    }
                }
            itemAnimator = null
            // Focusing a row and selecting a row both fill the info panel. Selecting also moves
            // focus to the play button when it is visible and the view is not in touch mode (D-pad
            // input).
            val adapter = ScheduleAdapter(channelViewType = 0, networkTimeProvider = networkTimeProvider).apply {
                onItemFocused = { _, focusedScheduleId ->
                    showSchedule(focusedScheduleId)
                }
                onItemSelected = { _, selectedScheduleId ->
                    showSchedule(selectedScheduleId)
                    if (binding.buttonSchedulePlay.visibility == View.VISIBLE && !binding.buttonSchedulePlay.isInTouchMode) {
                        binding.buttonSchedulePlay.requestFocus()
                    }
                }
                // When focus comes back from the play button, it goes to the selected row's view
                // holder. findViewHolderForAdapterPosition returns null for a row that is not laid
                // out, and then focus stays put. The panel then shows the selected schedule again,
                // not just the row last focused.
                onScheduleFocused = { _, scheduleFocusedId, _ ->
                    if (scheduleFocusedId != null) {
                        // Move the focus from the play button back to the selected schedule's view holder.
                        val focusedViewHolderPosition = selectedIndex ?: -1
                        if (binding.buttonSchedulePlay.isFocused && focusedViewHolderPosition != -1) {
                            val viewHolder = this@run.findViewHolderForAdapterPosition(focusedViewHolderPosition)
                            viewHolder?.itemView?.requestFocus()
                        }
                        // Show the currently selected schedule.
                        selectedSchedule?.id?.let {
                            showSchedule(it)
                        }
                    }
                }
            }
            this.adapter = adapter
        }
        binding.noResultLayout.run {
            background = ColorDrawable(
                ViewUtils.getColor(
                    context,
                    R.color.pageBackground
                )
            )
            setTitle(DefaultBindingContext.translate("programlist.offAir.title"))
            setDescription(DefaultBindingContext.translate("programlist.offAir.text"))
            setIconDrawable(
                ViewUtils.getDrawableByName(
                    context,
                    "empty_tab_menu"
                )
            )
        }
        binding.loadingSpinner.run {
            applyColors(
                false, ViewUtils.getColor(
                    context,
                    R.color.pageBackground
                )
            )
        }
        binding.imageSchedule.run {
            setCornerRadiusDp(context, 4.0f)
        }
        binding.buttonSchedulePlay.run {
            applyDesign(ButtonComponent.Design.PRIMARY)
            text = DefaultBindingContext.translate("button.play")
        }
        // Day labels fill the date picker; the safe cast skips the update if another adapter is
        // set.
        programListViewModel.dayLabels.observe(viewLifecycleOwner) {
            (binding.recyclerViewDatePicker.adapter as? DatePickerAdapter)?.setItems(it)
        }
        // Starts channel loading; the state observer below reacts to the CHANNELS_* states this
        // produces.
        programListViewModel.loadChannels()
        programListViewModel.state.observe(viewLifecycleOwner) {
            when (it) {
                // Clears the channel header so a previous logo or title does not show while
                // loading.
                ProgramListViewModel.State.CHANNELS_LOADING -> {
                    binding.noResultLayout.visibility = View.GONE
                    binding.recyclerViewSchedule.visibility = View.GONE
                    binding.loadingSpinner.visibility = View.VISIBLE
                    binding.imageChannelLogo.setImageResource(android.R.color.transparent)
                    binding.textChannelTitle.text = ""
                }
                ProgramListViewModel.State.CHANNELS_LOADED -> {
                    // Runs in lifecycleScope, so the work is cancelled with the fragment. On a
                    // successful logo load the text title is cleared; on failure the logo is
                    // hidden and channelTitle is shown as text.
                    lifecycleScope.launch {
                        programListViewModel.loadChannel(channelId)
                        channelItem = programListViewModel.getCurrentChannel() ?: ContentItem()
                        val channelImageUrl = channelItem["channelImageUrl"]?.toString() ?: ""
                        run {
                            ResourceLoader.loadImage(
                                binding.imageChannelLogo,
                                channelImageUrl,
                                done = {
                                    binding.imageChannelLogo.visibility = View.VISIBLE
                                    binding.textChannelTitle.text = ""
                                },
                                error = {
                                    binding.imageChannelLogo.visibility = View.GONE
                                    binding.textChannelTitle.text =
                                        channelItem["channelTitle"]?.toString()
                                }
                            )
                        }
                    }
                }
                ProgramListViewModel.State.CHANNELS_EMPTY -> {
                    binding.loadingSpinner.visibility = View.GONE
                    binding.recyclerViewSchedule.visibility = View.GONE
                    binding.noResultLayout.visibility = View.VISIBLE
                    binding.imageChannelLogo.setImageResource(android.R.color.transparent)
                    binding.textChannelTitle.text = ""
                }
                // Hides the list and clears the panel while a day's schedule loads.
                ProgramListViewModel.State.SCHEDULE_LOADING -> {
                    clearScheduleInfo()
                    binding.noResultLayout.visibility = View.GONE
                    binding.recyclerViewSchedule.visibility = View.GONE
                    binding.loadingSpinner.visibility = View.VISIBLE
                }
                ProgramListViewModel.State.SCHEDULE_LOADED -> {
                    // Snapshot used both for the adapter and to choose the default scroll
                    // position.
                    scheduleItems = programListViewModel.getCurrentSchedules()
                    binding.loadingSpinner.visibility = View.GONE
                    binding.noResultLayout.visibility = View.GONE
                    binding.recyclerViewSchedule.run {
                        val adapter = (this.adapter as? ScheduleAdapter)
                        // The current channel is passed along with the schedule list so rows
                        // render for the loaded channel.
                        adapter?.setChannelAndSchedules(programListViewModel.getCurrentChannel() ?: channelItem, scheduleItems)
                        // Marks the schedule from the nav args as selected; its position, if
                        // found, becomes selectedIndex below.
                        adapter?.selectSchedule(scheduleId)

                        // Scroll to the default schedule if there is at least one available.
                        if (scheduleItems.isNotEmpty()) {
                            // Prefer the adapter's selected schedule, otherwise locate one by the network time.
                            val defaultSchedulePosition =
                                (this.adapter as? ScheduleAdapter)?.selectedIndex ?: run {
                                    // Find the index of the schedule that airs at the
                                    // current time.
                                    val onAirIndex =
                                        scheduleItems.indexOfFirst {
                                            it.isLiveAt(
                                                currentTimestamp = networkTimeProvider.get()
                                            )
                                        }
                                    // If there is an on-air schedule, use its index.
                                    if (onAirIndex >= 0) onAirIndex else {
                                        // If there is no on-air schedule, find the first schedule that has not
                                        // ended at the current time.
                                        // If no such schedule is found, default to 0.
                                        max(
                                            0,
                                            scheduleItems.indexOfFirst {
                                                !it.hasEndedBefore(
                                                    currentTimestamp = networkTimeProvider.get()
                                                )
                                            }
                                        )
                                    }
                                }
                            // Only scrolls; it does not move focus or change the selection.
                            this@run.scrollToPosition(defaultSchedulePosition)
                        }
                        // The list is shown even when scheduleItems is empty, since only
                        // SCHEDULE_EMPTY brings up the no-result layout.
                        this@run.visibility = View.VISIBLE
                    }
                }
                ProgramListViewModel.State.SCHEDULE_EMPTY -> {
                    // Same layout as CHANNELS_EMPTY, but the channel header is kept and the panel
                    // is cleared.
                    clearScheduleInfo()
                    binding.loadingSpinner.visibility = View.GONE
                    binding.recyclerViewSchedule.visibility = View.GONE
                    binding.noResultLayout.visibility = View.VISIBLE
                }
                else -> {}
            }
        }
        // Called after the observers are registered, so the states it emits reach them.
        programListViewModel.refresh(false)
        // Update the date picker selection when the day changes.
        scheduleTimer = DateChangeNotifier(networkTimeProvider = networkTimeProvider).apply {
            // On a date change the picker moves from row 0 to row 1; any other selection is left
            // as is. selectedPosition here is the adapter's own property, not the fragment's
            // field.
            setOnDateChange {
                (binding.recyclerViewDatePicker.adapter as DatePickerAdapter).run {
                    // If the first day is selected, select the next one.
                    if (this.selectedPosition == 0) {
                        Logger.logInfo("Change the selected day of the DataPicker as the day changed.")
                        this.selectPosition(1)
                    }
                }
            }
        }
    }
}
