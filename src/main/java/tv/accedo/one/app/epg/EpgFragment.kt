/*
 * Shows program schedules as a grid of channels, switching between a loading spinner, the grid
 * with optional Live Now and Channels tabs, and an off-air message as the view model's state
 * changes. Once schedules are loaded and the list has been measured, the grid is rebuilt with a
 * layout manager, spacing and adapter sized from the view model's column count and layout type.
 * Tapping an item saves its channel id in the shared pendingFocusId and opens the details screen,
 * and the next rebuild moves focus back to that channel. A date-change notifier is created with
 * the view, scheduled in onResume and cancelled in onPause, and each date change refreshes the
 * view model.
 */
package tv.accedo.one.app.epg

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.FocusFinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.farmjournalradio.my.farm.radio.R
import com.google.android.material.tabs.TabLayout
import app.databinding.EpgFragmentBinding
import decoration.SpacingDecoration
import tk.ElementFactory
import app.epg.DateChangeNotifier
import app.epg.EpgDetailsFragmentArgs
import app.epg.InjectingEpgFragment
import app.extensions.ViewUtils.dpToPx as dpToPxInt
import extensions.afterMeasured
import app.extensions.ViewUtils.getDrawableNormalized
import app.extensions.ViewUtils.getThemeColor
import app.extensions.ViewUtils.isTablet
import app.extensions.ViewUtils.isTelevision
import javax.inject.Inject
import javax.inject.Provider
import tv.accedo.one.app.programlist.ProgramListViewModel
import tv.accedo.one.app.programlist.ProgramListViewModel.State
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.dynamicui.components.containers.multiview.OneTabLayout

class EpgFragment : InjectingEpgFragment() {

    companion object {
        /**
         * Kept in the companion so it outlives this fragment's view while the details screen is
         * shown; an empty value means there is no item to refocus.
         */
        var pendingFocusId = ""
    }

    @Inject lateinit var analytics: OneAnalytics

    /**
     * Passed both to the date-change notifier and to every adapter built in
     * setViewAccordingToViewType.
     */
    @Inject lateinit var networkTimeProvider: Provider<Long>

    private val viewModel: ProgramListViewModel by viewModels()

    private var binding: EpgFragmentBinding? = null

    private var liveUpdater: DateChangeNotifier? = null

    /**
     * Screen element built once and sent with every screen.view analytics event and to each
     * adapter.
     */
    private val bindingContext by lazy {
        DefaultBindingElement
            .plusElement(
                ElementFactory.create(
                    "screen",
                    mapOf(
                        "title" to DefaultBindingElement.translate("programlist.title"),
                        "type" to "programList"
                    )
                )
            )
    }

    private val spacingDecoration = SpacingDecoration()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Returns the root of a binding that is still held instead of inflating again, and stores
        // any newly inflated binding.
        return binding
            ?.root
            ?: EpgFragmentBinding
            .inflate(inflater, container, false)
            .also { binding = it }
            .root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references; the next onCreateView inflates a new binding.
        binding = null
    }

    override fun onPause() {
        // Stops date-change callbacks while the fragment is not visible; onResume schedules them
        // again.
        liveUpdater?.cancel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the notifier already exists, because onViewCreated runs before
        // onResume.
        liveUpdater?.scheduleNextDateChange()
        viewModel.refresh()
        analytics.track("screen.view", bindingContext)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let {
            val root = it.root

            // Tv only:
            if (isTelevision(root.context)) {
                // On TV, 30dp side padding and a top padding equal to the top navigation height
                // keep the content below that bar.
                val paddingLeftRight = dpToPxInt(root.context, 30)
                root.setPadding(
                    paddingLeftRight,
                    root.resources.getDimensionPixelSize(R.dimen.tv_top_navigation_height),
                    paddingLeftRight,
                    root.paddingBottom
                )
            }

            root.background = ColorDrawable(
                getThemeColor(it.root.context, R.color.pageBackground)
            )

            it.loadingSpinner.applyColors(false)

            setupTabLayout(it.oneTabLayout)

            // ItemDecoration to add spacing between items
            it.recyclerViewChannels.addItemDecoration(spacingDecoration)

            viewModel.state.observe(viewLifecycleOwner) { state ->
                when (state) {
                    State.ALL_SCHEDULES_LOADING -> {
                        it.oneTabLayout.visibility = View.GONE
                        it.recyclerViewChannels.visibility = View.GONE
                        it.loadingSpinner.visibility = View.VISIBLE
                        it.noResultView.visibility = View.GONE
                    }

                    State.ALL_SCHEDULES_LOADED -> {
                        // Tabs appear only when the view model reports channel tabs, even if
                        // setupTabLayout has added them.
                        it.oneTabLayout.visibility = if (viewModel.hasChannelTabs) View.VISIBLE else View.GONE
                        it.recyclerViewChannels.visibility = View.VISIBLE
                        // Item width is derived from measuredWidth, so the grid is built only
                        // after the list has been measured, and it asks for initial focus.
                        it.recyclerViewChannels.afterMeasured { setViewAccordingToViewType(true) }
                        it.loadingSpinner.visibility = View.GONE
                        it.noResultView.visibility = View.GONE
                    }

                    // A missing state is handled the same as an empty schedule, showing the
                    // translated off-air title, text and icon.
                    null, State.ALL_SCHEDULES_EMPTY -> {
                        it.oneTabLayout.visibility = View.GONE
                        it.recyclerViewChannels.visibility = View.GONE
                        it.loadingSpinner.visibility = View.GONE
                        it.noResultView.apply {
                            setTitle(DefaultBindingElement.translate("programlist.offAir.title"))
                            setDescription(DefaultBindingElement.translate("programlist.offAir.text"))
                            setIconDrawable(getDrawableNormalized(context, "empty_tab_menu"))
                            visibility = View.VISIBLE
                        }
                    }

                    else -> {}
                }
            }

            // Skips reloading when schedules are already loaded; the observer still receives the
            // loaded state and rebuilds the grid.
            if (viewModel.state.value != State.ALL_SCHEDULES_LOADED)
                viewModel.loadSchedules()
        }

        liveUpdater = DateChangeNotifier(networkTimeProvider).also {
            it.setOnDateChange {
                viewModel.refresh()
            }
        }
    }

    /**
     * Adds Live Now at position 0 and Channels at position 1, restores the saved channel
     * selection, and rebuilds the list on each tab change.
     */
    private fun setupTabLayout(tabLayout: OneTabLayout) {
        // If channel tabs are disabled, skip setup
        if (!viewModel.config.channelOverviewEnabled)
            return

        if (isTelevision(tabLayout.context) || isTablet(tabLayout.context))
            tabLayout.setTabStyle(OneTabLayout.TabStyle.CROPPED)
        else
            tabLayout.setTabStyle(OneTabLayout.TabStyle.STRETCHED)

        // Add tab for Live Now
        tabLayout.addTab(DefaultBindingElement.translate("programlist.menu.liveNow.label"))

        // Add tab for Channel list
        val channeltab = tabLayout.addTab(DefaultBindingElement.translate("programlist.menu.channels.label"))

        // Happens before the listener below is registered, so this restore does not go through
        // applyChannelTab.
        if (viewModel.channelTabSelected)
            channeltab.select()

        tabLayout.setOnTabChangeListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab counts as position 0, which is Live Now.
                applyChannelTab(tab?.position ?: 0)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                applyChannelTab(tab?.position ?: 0)
            }
        })
    }

    /**
     * Position 0 turns channels mode off and any other position turns it on, then the grid is
     * rebuilt without initial focus.
     */
    private fun applyChannelTab(tabPosition: Int) {
        binding?.let {
            // Set the view model to channel state depending on tab position
            viewModel.setChannelsMode(tabPosition != 0)

            // Update the recycler view content
            it.recyclerViewChannels.setViewAccordingToViewType()
        }
    }

    /**
     * Replaces the layout manager, spacing, bottom padding and adapter on every call, so it may be
     * called again whenever the mode or data changes.
     */
    private fun RecyclerView.setViewAccordingToViewType(initialFocus: Boolean = false) {
        val layoutManager =
            object : GridLayoutManager(requireContext(), viewModel.columnCount, RecyclerView.VERTICAL, false) {
                override fun isAutoMeasureEnabled(): Boolean {
                    return viewModel.autoMeasureEnabled
                }
            }

        this.layoutManager = layoutManager
        // Layout type 3 uses 12dp spacing and every other type uses 18dp; the same value is used
        // for the decoration, the bottom padding and the item width.
        val spacing = dpToPxInt(context, if (viewModel.layoutType == 3) 12 else 18)
        spacingDecoration.setSpacing(
            spacing
        )
        setPadding(
            paddingLeft,
            paddingTop,
            paddingRight,
            if (viewModel.layoutType == 1) 0 else spacing
        )
        // For example, a measured width of 1000px, spacing of 18px and 3 columns gives (1000 - 36)
        // / 3 = 321px per item.
        val itemWidth: Int = (measuredWidth - spacing * (viewModel.columnCount - 1)) / viewModel.columnCount
        val adapter = EpgAdapter(bindingContext, viewModel.layoutType, networkTimeProvider, itemWidth) { channelId, scheduleId ->
            pendingFocusId = channelId ?: ""
            findNavController().navigate(R.id.epgDetailsFragment, EpgDetailsFragmentArgs(channelId, scheduleId).toBundle())
        }

        adapter.setSchedules(viewModel.schedules)
        this.adapter = adapter

        // Disable animation for notify item data set change
        itemAnimator = null

        // The saved id is matched against the channel keys of the schedules; the view holder is
        // looked up after a post, so the new adapter has laid out its rows.
        if (pendingFocusId.isNotEmpty()) {
            // Post to allow view layout transition
            post {
                val index = viewModel.schedules.keys.toList().indexOfFirst { it.id == pendingFocusId }
                findViewHolderForAdapterPosition(index)?.itemView?.requestFocus()
                // Cleared even if no matching view holder was found, so focus is restored at most
                // once.
                pendingFocusId = ""
            }
        } else if (initialFocus) {
            // Focus first child after it is added to view graph
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    FocusFinder.getInstance().findNextFocus(this@setViewAccordingToViewType, null, View.FOCUS_DOWN)?.requestFocus()

                    this@setViewAccordingToViewType.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }
}
