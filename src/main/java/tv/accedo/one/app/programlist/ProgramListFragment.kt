/*
 * Shows a program guide screen with a horizontal channel strip, a row of day tabs and a vertical
 * schedule list, all driven by the state LiveData of ProgramListViewModel. onViewCreated builds
 * the tabs from the schedule config, wires both lists and the snap helper, then asks the view
 * model to load content. onActivityCreated pushes the view model's current channels and schedule
 * into the adapters and starts observing state. Each state change first sets visibility in
 * updateViews, then refreshes the matching adapter or moves the spinner. Channel clicks and tab
 * changes go back to the view model, and play-now turns the selected item into a play action.
 */
package tv.accedo.one.app.programlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.farmjournalradio.my.farm.radio.R
import app.repository.ConfigRepository
import app.navigation.NavigationListener
import javax.inject.Inject
import kotlinx.coroutines.launch
import lk.BaseFragment
import app.guide.ui.ChannelAdapter
import app.guide.ui.ChannelAdapter.ChannelClickListener
import app.guide.ui.ScheduleAdapter
import app.guide.ui.ScheduleAdapter.PlayNowClickListener
import app.binding.GutterDecoration
import app.databinding.ProgramListFragmentBinding
import tk.ElementFactory
import tv.accedo.one.app.programlist.ProgramListViewModel.State
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.OneActionPlay
import tv.accedo.one.core.model.config.Schedule
import tv.accedo.one.dynamicui.utils.SnapPositionHelper
import app.extensions.addDays
import app.extensions.ViewUtils.getIconDrawable as iconDrawable
import app.extensions.isOnAir
import app.extensions.toLocale
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ProgramListFragment : BaseFragment(), ChannelClickListener, PlayNowClickListener {

    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var analytics: OneAnalytics

    @Inject
    lateinit var navigationListenerFactory: NavigationListener.NavigationListenerFactory

    /**
     * Set in onCreateView and cleared in onDestroyView, so every use reads it into a local and
     * returns when it is null.
     */
    private var binding: ProgramListFragmentBinding? = null

    val viewModel: ProgramListViewModel by viewModels()

    /**
     * Lazy because requireContext and findNavController need an attached fragment and a view,
     * which exist by the time play-now is pressed.
     */
    private val actionHandler: NavigationListener by lazy {
        navigationListenerFactory.create(
            requireContext(), findNavController(), requestActivityForResult
        )
    }

    /**
     * A screen context titled from a translation and typed "programList", shared by both adapters,
     * the translations, analytics and play actions.
     */
    private val bindingContext: BindingContext by lazy {
        val content = mapOf(
            "title" to DefaultBindingElement.translate("programlist.title"),
            "type" to "programList"
        )
        DefaultBindingElement.plusElement(ElementFactory.create("screen", content))
    }

    /**
     * Takes the first enabled schedule feature keyed "programList"; if there is none, or its
     * properties are null, checkNotNull throws IllegalStateException on first access, which
     * onViewCreated triggers when it reads tabBarDays.
     */
    private val scheduleProperties: Schedule.Properties by lazy {
        val configFeature = configRepository.getS3ConfigOrDefault().features.schedule.firstOrNull {
            it.enabled && it.key == "programList"
        }
        checkNotNull(configFeature?.properties) {
            "ProgramList not enabled. We should not be on ProgramListFragment."
        }
    }

    /**
     * Used only for tabs when tabBarDateFormatLiquid is empty; the pattern comes from config and
     * the locale from the repository's current locale.
     */
    private val dateFormat: SimpleDateFormat by lazy {
        val dateFormat = scheduleProperties.tabBarDateFormat
        val locale = configRepository.currentLocale.toLocale()
        SimpleDateFormat(dateFormat, locale)
    }

    /**
     * Replaced in onViewCreated by a helper attached to the channel list; onActivityCreated runs
     * after that, so its scroll calls reach the attached helper.
     */
    private var scrollHelper: SnapPositionHelper = SnapPositionHelper()

    private val channelAdapter: ChannelAdapter by lazy {
        ChannelAdapter(scheduleProperties, bindingContext, this)
    }

    private val scheduleAdapter: ScheduleAdapter by lazy {
        ScheduleAdapter(scheduleProperties, bindingContext, this)
    }

    /**
     * Does nothing when the view model has no selected item.
     */
    override fun onPlayNow() {
        val item = viewModel.selectedItem ?: return
        actionHandler.handleAction(OneActionPlay.instance(item.id, item.type), bindingContext)
    }

    /**
     * The clicked view snaps at once, while the suspend selectChannel runs in lifecycleScope and
     * is cancelled if the fragment is destroyed.
     */
    override fun onChannelClick(view: View, channelIndex: Int) {
        scrollHelper.snapToView(view)
        lifecycleScope.launch {
            viewModel.selectChannel(channelIndex)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        channelAdapter.setChannels(viewModel.channels)
        scheduleAdapter.setSchedule(viewModel.scheduleItems)

        // The target is the adapter's centre position plus the view model's offset, e.g. centre
        // 500 and offset -2 gives 498; the same sum marks the selected channel.
        scrollHelper.scrollAndSnap(channelAdapter.getCenterPosition() + viewModel.selectedOffset)
        channelAdapter.setSelectedPosition(channelAdapter.getCenterPosition() + viewModel.selectedOffset)

        // Bound to the view lifecycle, so no update reaches a destroyed view; updateViews runs
        // before the per-state work.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            val binding = binding ?: return@observe
            updateViews(state)
            when (state) {
                // Cancels any running slide and returns the spinner to its resting place, undoing
                // slideBottomBar.
                State.CHANNELS_LOADING -> {
                    binding.loadingSpinner.animate()?.cancel()
                    binding.loadingSpinner.translationY = 0f
                }
                State.CHANNELS_LOADED -> {
                    channelAdapter.setChannels(viewModel.channels)
                    scrollHelper.scrollAndSnap(
                        channelAdapter.getCenterPosition() + viewModel.selectedOffset
                    )
                    channelAdapter.setSelectedPosition(
                        channelAdapter.getCenterPosition() + viewModel.selectedOffset
                    )
                }
                State.SCHEDULE_LOADING -> {
                    // Posted so the slide reads the channel list's measured height after layout.
                    binding.loadingSpinner.post { slideBottomBar(binding) }
                }
                State.SCHEDULE_LOADED -> {
                    scheduleAdapter.setSchedule(viewModel.scheduleItems)
                    // Scroll to the item that is currently on air
                    val currentItem = viewModel.scheduleItems.indexOfFirst { it.isOnAir() }
                    // indexOfFirst returns -1 when nothing is on air; that case and index 0 both
                    // skip the scroll.
                    if (currentItem > 0) {
                        (binding.recyclerViewSchedule.layoutManager as? LinearLayoutManager)
                            ?.scrollToPositionWithOffset(currentItem, 0)
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        this.binding = ProgramListFragmentBinding.inflate(inflater, container, false)
        return requireNotNull(binding).root
    }

    /**
     * The adapters are lazy fields that outlive the view, so they are detached from the old lists
     * before the view goes.
     */
    override fun onDestroyView() {
        binding?.recyclerViewChannels?.adapter = null
        binding?.recyclerViewSchedule?.adapter = null
        super.onDestroyView()
        this.binding = null
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, including returns from another screen.
        analytics.track("screen.view", bindingContext)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.navigationBar.setTitle(viewLifecycleOwner, bindingContext.translate("programlist.title"))

        (activity as? AppCompatActivity)?.let { appCompatActivity ->
            appCompatActivity.setSupportActionBar(binding.navigationBar.toolbar)
            appCompatActivity.supportActionBar?.setDisplayShowTitleEnabled(false)
        }

        binding.loadingSpinner.applyColors(false)

        // Tab 0 shows the translated "today"; tab n shows today plus n days. With tabBarDays 3
        // that gives today, +1 and +2. A non-empty liquid template gets the date in seconds (day /
        // 1000); otherwise dateFormat formats it.
        for (index in 0 until scheduleProperties.tabBarDays) {
            val tabText = if (index == 0) {
                bindingContext.translate("programlist.today")
            } else {
                val day = Calendar.getInstance().addDays(index).timeInMillis
                if (scheduleProperties.tabBarDateFormatLiquid.isNotEmpty()) {
                    ElementFactory.createContext(
                        ElementFactory.create("tab", mapOf("date" to day / 1000))
                    ).evaluate(scheduleProperties.tabBarDateFormatLiquid)
                } else {
                    dateFormat.format(Date(day))
                }
            }
            binding.tabLayout.addTab(tabText)
        }
        // Restores the view model's day after recreation; getTabAt returns null for an index out
        // of range, and then no tab is selected.
        binding.tabLayout.getTabAt(viewModel.selectedDayIndex)?.select()
        // Shows the spinner and hides both schedule and no-result views at once, before the view
        // model reports the new state.
        binding.tabLayout.onTabSelectedListener = { tab ->
            binding.loadingSpinner.visibility = View.VISIBLE
            binding.noResultLayout.visibility = View.GONE
            binding.recyclerViewSchedule.visibility = View.GONE
            viewModel.selectDay(tab.position)
        }

        binding.recyclerViewChannels.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = channelAdapter
            addItemDecoration(
                GutterDecoration(resources.getDimensionPixelSize(R.dimen.schedule_channel_gutter), RecyclerView.HORIZONTAL)
            )
        }
        // A new helper per view, so it never stays attached to a destroyed list.
        scrollHelper = SnapPositionHelper().apply {
            attachToRecyclerView(binding.recyclerViewChannels)
        }

        binding.recyclerViewSchedule.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = scheduleAdapter
        }

        binding.noResultLayout.apply {
            setTitle(bindingContext.translate("programlist.offAir.title"))
            setDescription(bindingContext.translate("programlist.offAir.text"))
            setIconDrawable(iconDrawable(context, "calendar"))
        }

        // Runs on every view creation, including returns from the back stack.
        viewModel.loadContent()
    }

    /**
     * Moves the spinner down by the channel list's height over 300 ms, so it sits below the strip
     * while the schedule loads.
     */
    private fun slideBottomBar(binding: ProgramListFragmentBinding) {
        binding.loadingSpinner.animate()?.apply {
            duration = 300L
            translationY(binding.recyclerViewChannels.measuredHeight.toFloat())
        }
    }

    /**
     * Tabs and channels hide while channels load or are empty; the schedule shows only when
     * loaded; the spinner shows in both loading states and the no-result layout in both empty
     * states.
     */
    private fun updateViews(state: State) {
        val binding = binding ?: return
        binding.tabLayout.visibility = when (state) {
            State.CHANNELS_LOADING -> View.GONE
            State.CHANNELS_EMPTY -> View.GONE
            else -> View.VISIBLE
        }
        binding.recyclerViewChannels.visibility = when (state) {
            State.CHANNELS_LOADING -> View.GONE
            State.CHANNELS_EMPTY -> View.GONE
            else -> View.VISIBLE
        }
        when (state) {
            State.SCHEDULE_LOADED -> {
                binding.recyclerViewSchedule.visibility = View.VISIBLE
            }
            else -> binding.recyclerViewSchedule.visibility = View.GONE
        }
        binding.loadingSpinner.visibility = when (state) {
            State.CHANNELS_LOADING -> View.VISIBLE
            State.SCHEDULE_LOADING -> View.VISIBLE
            else -> View.GONE
        }
        binding.noResultLayout.visibility = when (state) {
            State.CHANNELS_EMPTY -> View.VISIBLE
            State.SCHEDULE_EMPTY -> View.VISIBLE
            else -> View.GONE
        }
    }
}
