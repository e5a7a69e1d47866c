/*
 * Tracks which scheduled program is on air during live playback and reports changes through
 * onProgramChange, including ad pods. When the schedule feature is enabled, construction launches
 * a coroutine that waits for the first playback descriptor and stops unless the mapped item is
 * live. Otherwise it loads channels, and the program list view model's state changes drive the
 * rest: a channel load selects the matching channel, and a schedule load attaches the timestamp
 * observer and ad listeners. Each timestamp then selects the live program and may trigger a
 * throttled schedule reload near the program's end.
 */
package tv.accedo.one.app.playback.features

import android.os.SystemClock
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import app.extensions.getScheduleDuration
import app.extensions.hasProgramListSchedule
import app.extensions.isLiveAt
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import logging.Logger
import app.repository.ConfigRepository
import tv.accedo.one.app.playback.PlaybackProgress
import tv.accedo.one.app.playback.VideoPlayerViewModel
import tv.accedo.one.app.programlist.ProgramListViewModel
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoAds.AdEvent
import tv.accedo.one.core.plugins.interfaces.VideoAds.AdInfo
import videoplayer.ContentMapper

/**
 * Handles live program schedule features within the player.
 */
class OnAir(
    val configRepository: ConfigRepository,
    val lifecycleOwner: LifecycleOwner,
    val viewModel: VideoPlayerViewModel,
    val programListViewModel: ProgramListViewModel,
    val playbackProgress: PlaybackProgress,
) : VideoAds.AdListener {

    companion object {

        /** 10 seconds in milliseconds. */
        const val REFETCH_THRESHOLD = 10_000L

        /** 20 seconds in milliseconds. */
        const val REFETCH_THROTTLE = 20_000L
    }

    /**
     * Properties of the first enabled schedule feature, or null if none is enabled; read once at
     * construction, unlike isEnabled, which queries the config on every access.
     */
    val properties = configRepository.getS3ConfigOrDefault().features.schedule.firstOrNull { it.enabled }?.properties

    val isEnabled: Boolean
        get() = configRepository.getS3ConfigOrDefault().hasProgramListSchedule()

    val channel: ContentItem?
        get() = programListViewModel.channel

    val schedule: List<ContentItem>
        get() = programListViewModel.schedule

    /** Last time (based on the system clock) that the schedule was fetched. */
    var lastRefetchedAt: Long = SystemClock.uptimeMillis()

    /**
     * Runs in the owner's lifecycleScope, so the wait for the descriptor is cancelled with the
     * owner; the state observer registered below also follows the owner's lifecycle.
     */
    private fun setup(): Job = lifecycleOwner.lifecycleScope.launch {
        Logger.info("Setup OnAir player feature. Waiting for playback item...")

        // Suspends until the descriptor LiveData delivers its first value; only that value is
        // used, so later descriptor changes do not re-run setup.
        val playbackItem = viewModel.descriptor.asFlow().first()
        if (playbackItem == null) {
            Logger.warn("Playback item is null. Skipping OnAir feature init.")
            return@launch
        }

        val contentItem = ContentMapper.toContentItem(playbackItem)
        if (!contentItem.isLive) {
            Logger.info("Item is not a live content. Skipping OnAir feature init.")
            return@launch
        }

        Logger.info("Content is live. Fetching channels to find relevant channel for: ${contentItem.id}")
        programListViewModel.loadChannels(false)

        programListViewModel.state.observe(lifecycleOwner) { state ->
            if (state == ProgramListViewModel.State.CHANNELS_LOADED) {
                Logger.info("Channels loaded. Try to select channel (id: ${contentItem.id}) and loading schedule.")
                lifecycleOwner.lifecycleScope.launch {
                    programListViewModel.selectChannel(contentItem.id)
                    val channelId = programListViewModel.channel
                    if (channelId != null) {
                        // Channel was found and is selected.
                        Logger.info("Channel found: ${channelId.title}.")
                    } else {
                        Logger.info("Channel not found: ${contentItem.id}.")
                    }
                }
            } else if (state == ProgramListViewModel.State.SCHEDULE_LOADED) {
                Logger.info("Schedule loaded. ${programListViewModel.schedule.size} programs found. Observing playback progress...")
                // Removing before observing keeps one registration if SCHEDULE_LOADED is seen
                // again, for example after a reload; the ad listeners below are re-added the same
                // way.
                playbackProgress.timestamp.removeObserver(playbackProgressObserver)
                playbackProgress.timestamp.observe(lifecycleOwner, playbackProgressObserver)
                playbackProgress.player.videoAds.forEach {
                    it.removeListener(this@OnAir)
                    it.addListener(this@OnAir)
                }
            }
        }
    }

    private val playbackProgressObserver = Observer<Long> { timestamp ->
        onPlaybackProgress(timestamp)
    }

    private fun onPlaybackProgress(timestamp: Long) {
        // Zero or negative timestamps would match no program or a wrong one, so they are skipped
        // before any state changes.
        if (timestamp <= 0) {
            // Lets ignore the timestamp if it's not positive.
            Logger.info("Skipping playback progress due to potentially invalid timestamp: $timestamp")
            return
        }

        // Picks the first program live at this timestamp; an empty schedule or a gap between
        // programs gives null, which is reported as a change to no program.
        val live = programListViewModel.schedule.firstOrNull {
            it.isLiveAt(timestamp)
        }

        if (live != program) {
            Logger.info("Live program has changed from '${program?.title}' to '${live?.title}'")
            val previous = program
            program = live
            onProgramChange?.invoke(previous, live)
        }

        // Example: a 30-minute program ending 5 s after the timestamp gives 5000 < 10000, so it is
        // near its end; programs 10 s or shorter never trigger a reload.
        if (live != null && live.getScheduleDuration() > REFETCH_THRESHOLD && live.scheduleEndsAtEpoch - timestamp < REFETCH_THRESHOLD) {
            // Program is getting close to end. Lets start refetching the program list, but only if we haven't recently done it.
            if (SystemClock.uptimeMillis() - lastRefetchedAt > REFETCH_THROTTLE) {
                Logger.info("Program is close to end. Fetching schedule...")
                programListViewModel.loadSchedule()
                // lastRefetchedAt starts at construction, so no reload happens in the first 20 s;
                // after a reload, further near-end ticks are ignored for 20 s, longer than the 10
                // s window.
                lastRefetchedAt = SystemClock.uptimeMillis()
            }
        }
    }

    /**
     * Invoked when the program has changed.
     *
     * @param param1 the previous program
     * @param param2 the new program
     */
    var onProgramChange: ((ContentItem?, ContentItem?) -> Unit)? = null

    /**
     * Only changed by onPlaybackProgress, so an ad pod does not alter it.
     */
    var program: ContentItem? = null
        private set

    var ad: AdInfo? = null
        private set

    var isAdBeingPlayed: Boolean = false
        private set

    /**
     * Must stay below the property declarations, since initializers run in textual order and setup
     * relies on playbackProgressObserver.
     */
    init {
        if (isEnabled) {
            setup()
        } else {
            Logger.info("ProgramList is disabled. Skipping OnAir feature init.")
        }
    }

    /**
     * An ad pod start is reported as leaving the current program (program, null) and its
     * completion as returning to it (null, program), without touching program itself.
     */
    override fun onAdEvent(videoAds: VideoAds, event: AdEvent, adInfo: AdInfo) {
        when (event) {

            AdEvent.AD_POD_START -> run {
                isAdBeingPlayed = true
                ad = adInfo
                onProgramChange?.invoke(program, null)
            }
            AdEvent.AD_POD_COMPLETE -> run {
                isAdBeingPlayed = false
                ad = null
                onProgramChange?.invoke(null, program)
            }
            else -> {}
        }
    }

}
