/*
 * Collects analytics events from app code, the video player, ad SDKs and preference changes, and
 * fans them out to two families of plugins built from the S3 config. Each tracked event goes into
 * a channel that one main-thread coroutine drains in order, and each event is evaluated against a
 * binding context before plugin calls. setupPlugins must run before events are tracked, because
 * track drops any event that no plugin or config entry asks for. setVideoPlayer attaches this
 * object as player and ad listener and resets the per-session playback state that
 * onPlayerStateChanged compares against.
 */
package tv.accedo.one.core.analytics

import android.app.Activity
import android.content.SharedPreferences
import app.binding2.PluginV2Setup
import app.analytics.PropertyDefaults
import app.binding2.evaluateFields
import tk.ElementFactory
import app.debug.DebugFlags
import app.extensions.buildPlayerInfo
import app.extensions.logIf
import app.extensions.mapToJsonString
import logging.Logger
import app.player.PluginLoader
import app.repository.ConfigRepository
import app.userdata.PreferencesDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.databinding.EmptyBindingElement
import tv.accedo.one.core.model.config.AnalyticsConfig
import tv.accedo.one.core.model.config.EventDefinition
import tv.accedo.one.core.model.config.Integration
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.config.analytics
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.player.VideoCompletionHelper
import tv.accedo.one.core.player.VideoSeekHelper
import tv.accedo.one.core.plugins.interfaces.AnalyticsPlugin
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

class OneAnalytics(
    val preferencesDataStore: PreferencesDataStore,
    val pluginFactory: PluginLoader,
    val configRepository: ConfigRepository,
) : VideoPlayer.VideoPlayerListener,
    VideoAds.AdListener,
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Config-driven plugins, each paired with the config entry that created it; that config
     * supplies event lists, overrides and custom-event routing.
     */
    val plugins: MutableList<Pair<AnalyticsPlugin, AnalyticsConfig>> = arrayListOf()
    /**
     * Plugins created from the S3 integrations; addV2Plugin allows at most one entry per plugin
     * key.
     */
    val pluginsV2: MutableList<PluginV2Setup> = arrayListOf()
    /**
     * Base context for every playback and ad event; setVideoPlayer rebuilds it from the current
     * content item.
     */
    var videoBindingContext: BindingContext = DefaultBindingElement
    var videoPlayer: VideoPlayer? = null
    var playWhenReady: Boolean = false
    /**
     * Last seen player state, with -1 meaning no state yet, so the first real callback is never
     * ignored as a duplicate.
     */
    var playbackState: Int = -1
    var isVideoBuffering: Boolean = false
    /**
     * Set once playback first reaches ready while playing, so later ready-and-playing transitions
     * report resume instead of play.
     */
    var isVideoStarted: Boolean = false
    var videoCompletionHelper: VideoCompletionHelper? = null
    var heartbeatJob: Job? = null
    var videoSeekHelper: VideoSeekHelper? = null
    var videoAds: List<VideoAds>? = null

    // Track calls are routed through a channel so that they are consumed one at a time, in order.
    val eventChannel = Channel<Pair<String, BindingContext>>()
    /**
     * Read by awaitForIdle; set by track before queuing and recomputed by the consumer after each
     * event.
     */
    var eventChannelBusy = false

    init {
        // The handler installed before this one is captured so crashes are reported to plugins
        // first and then passed down the chain.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, exception ->
            crash(exception)
            // Pass the exception on to the previous handler, or rethrow it if there is none
            if (defaultHandler == null) {
                throw exception
            } else {
                defaultHandler.uncaughtException(thread, exception)
            }
        }

        // The single consumer: events are received and handled one by one on the main thread, so
        // plugin track calls never overlap.
        GlobalScope.launch(Dispatchers.Main) {
            while (!eventChannel.isClosedForReceive) {
                val (event, bindingContext) = eventChannel.receive()
                trackInternal(event, bindingContext)
                // Stays true only while the channel reports further pending elements, which lets
                // awaitForIdle return once the queue drains.
                eventChannelBusy = !eventChannel.isEmpty
            }
        }

        // Language changes are reported through onSharedPreferenceChanged for as long as this
        // object is registered.
        preferencesDataStore.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Polls the busy flag every 10 ms; withTimeoutOrNull yields null if the limit passes first,
     * and Unit once the queue is idle.
     */
    suspend fun awaitForIdle(maxWaitingTimeMillis: Long = Long.MAX_VALUE) =
        withTimeoutOrNull(maxWaitingTimeMillis) {
            while (eventChannelBusy) {
                delay(10)
            }
        }

    /**
     * Switches analytics to a new player session, or clears it when playerComponents is null; the
     * old player and ads stop calling back here before new ones are attached.
     */
    fun setVideoPlayer(
        activity: Activity?,
        playerComponents: PluginLoader.Player?,
        contentItem: ContentItem? = null,
        resumePoint: Long = 0,
    ) {
        videoPlayer?.removeListener(this@OneAnalytics)
        videoCompletionHelper?.stopReporting()
        videoAds?.forEach {
            it.removeListener(this@OneAnalytics)
        }
        videoPlayer = playerComponents?.videoPlayer
        videoSeekHelper = videoPlayer?.let { VideoSeekHelper(it) }
        videoCompletionHelper = playerComponents?.let {
            // Logged only; e.g. resumePoint 60000 and duration 600 give 60000 / 10 / 600 = 10.
            val percentage = contentItem?.videoDuration?.let { duration ->
                (resumePoint.toFloat() / 10 / duration.toInt()).toInt()
            }
            Logger.instance.logIf(
                DebugFlags.analyticsV2Logs,
                "playback.percentages.x resumePoint in percentage: $percentage %"
            )

            // Reports milestones from resumePoint onward; each one fires the listener below with
            // the event name built from the reported value, e.g. playback.percentages.25.
            val completionHelper = VideoCompletionHelper(
                it,
                listOf(5, 10, 25, 50, 75, 90, 100),
                resumePoint
            )
            completionHelper.listener = { current, reported ->
                Logger.instance.debug("A1 video completion event: current=$current, reported=$reported")
                val eventElement = it.videoPlayer.buildPlayerInfo(s3Config).plusElement(
                    ElementFactory.create(
                        "player",
                        mapOf("percentages" to mapOf("current" to current, "reported" to reported))
                    )
                )
                track("playback.percentages.$reported", eventElement)
            }
            completionHelper
        }
        videoAds = playerComponents?.videoAds
        videoBindingContext = contentItem?.let { DefaultBindingElement.plusElement(it) } ?: DefaultBindingElement
        // Playback flags are reset so the new session starts with play rather than resume and with
        // no buffering pending.
        isVideoBuffering = false
        isVideoStarted = false
        playWhenReady = false
        playbackState = -1
        videoPlayer?.addListener(this)
        videoAds?.forEach {
            it.addListener(this)
        }
        // Config-driven plugins get direct access to the player and ads so they can do their own
        // player tracking.
        plugins.forEach { (p) ->
            p.track(activity, videoPlayer, videoAds, contentItem, s3Config)
        }

        // Any earlier heartbeat is stopped; a new one starts only with a player and when some
        // plugin or config entry wants playback.heartbeat.
        heartbeatJob?.cancel()
        if (videoPlayer != null && isEventTracked("playback.heartbeat")) {
            heartbeatJob = GlobalScope.launch(Dispatchers.Main) {
                while (isActive) {
                    delay(30_000L)
                    // Every 30 s, and only while the player reports playing, the heartbeat is sent
                    // straight to the channel rather than through track.
                    if (isActive && playerComponents?.videoPlayer?.isPlaying == true) {
                        eventChannel.send(
                            "playback.heartbeat" to
                                videoBindingContext.plusContext(
                                    videoPlayer.buildPlayerInfo(s3Config)
                                )
                        )
                    }
                }
            }
        }
    }

    /**
     * Skips a key that is already present, with a warning, and also skips when the factory returns
     * null.
     */
    private fun addV2Plugin(name: String, integration: Integration, events: Map<String, List<EventDefinition>>) {
        if (pluginsV2.any { it.plugin.key == name }) {
            Logger.instance.warn("The <$name> v2 plugin is already added.")
            return
        }
        val plugin = pluginFactory.createAnalyticsV2Plugin(name, integration, events)
        if (plugin != null) {
            pluginsV2.add(PluginV2Setup(plugin, integration, events))
        }
    }

    /**
     * Called from the uncaught-exception handler; each plugin's failure is logged so the rest are
     * still notified and the handler chain continues.
     */
    private fun crash(t: Throwable) {
        plugins.forEach {
            val (p, config) = it
            try {
                p.crash(t)
            } catch (e: Exception) {
                Logger.instance.error(e, "Uncaught exception in analytics plugin '${config.key}' crash method, logging and ignoring.")
            }
        }
    }

    /**
     * Keeps every key and replaces its value with the value expression evaluated in the context;
     * an empty source gives an empty map.
     */
    private fun getBoundPropertyMap(
        source: Map<String, String>,
        bindingContext: BindingContext
    ): Map<String, String> {
        val result = mutableMapOf<String, String>()
        source.forEach { (k, v) ->
            result[k] = bindingContext.evaluate(v)
        }
        return result
    }

    /**
     * An event counts as wanted if any config-driven plugin lists it as mandatory or configured,
     * or if the S3 event map has an entry for it.
     */
    private fun isEventTracked(event: String): Boolean =
        plugins.any {
            val (p, config) = it
            p.mandatoryEvents.contains(event) || config.events.containsKey(event)
        } || event in s3Config.analyticsEventsMap

    /**
     * Creates a plugin for each enabled analytics feature, warning on a key already in plugins.
     */
    private fun setupV1Plugins() {
        s3Config.features.analytics.filter { it.enabled }.forEach {
            if (plugins.any { (_, config) -> config.key == it.key }) {
                Logger.instance.warn("The <${it.key}> v1 plugin is already added.")
                return
            }
            val plugin = pluginFactory.createAnalyticsPlugin(it)
            if (plugin != null) {
                plugins.add(plugin to it)
            }
        }
    }

    /**
     * A null state applies nothing to any plugin.
     */
    fun applyConsent(consentState: ConsentManagementPlugin.ConsentState?) {
        plugins.forEach {
            val (p, _) = it
            p.setConsentState(consentState ?: return)
        }
    }

    fun flush() {
        plugins.forEach {
            val (p, config) = it
            try {
                p.flush()
            } catch (e: Exception) {
                Logger.instance.error(e, "Uncaught exception in analytics plugin '${config.key}' flush method, logging and ignoring.")
            }
        }
    }

    /**
     * Read from the repository on every access, so each use sees the current config or its
     * default.
     */
    val s3Config: S3Config get() = configRepository.getS3ConfigOrDefault()

    override fun onPlayerError(exception: Exception) {
    }

    /**
     * Repeated identical callbacks are dropped; the previous state fields are updated only at the
     * end, so each branch below compares against the prior callback.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (this.playWhenReady == playWhenReady && this.playbackState == playbackState) return
        videoSeekHelper?.onPlayerStateChanged(playWhenReady, playbackState)
        videoCompletionHelper?.onPlayerStateChanged(playWhenReady, playbackState)

        val eventPayload = videoBindingContext.plusContext(videoPlayer.buildPlayerInfo(s3Config))
        // Default event name, used when a branch reports a non-playing change.
        var eventName = "playback.pause"
        // 1: idle, 2: buffering, 3: ready, 4: ended, 5: seek started, 6: seek completed
        when (playbackState) {
            1 -> {
                isVideoStarted = false
            }
            // Entering buffering reports bufferStart; staying in buffering with only playWhenReady
            // changed reports resume or pause. E.g. (true, 3) then (true, 2) gives bufferStart.
            2 -> {
                if (this.playbackState != playbackState) {
                    eventName = "playback.bufferStart"
                    isVideoBuffering = true
                    track(eventName, eventPayload)
                } else if (playWhenReady) {
                    track("playback.resume", eventPayload)
                } else {
                    track(eventName, eventPayload)
                }
            }
            // Leaving buffering reports bufferComplete before play, resume or pause. E.g. (true,
            // 2) then (true, 3) on a new session gives bufferComplete then play.
            3 -> {
                if (isVideoBuffering) {
                    isVideoBuffering = false
                    track("playback.bufferComplete", eventPayload)
                }

                if (playWhenReady) {
                    if (isVideoStarted) {
                        track("playback.resume", eventPayload)
                    } else {
                        track("playback.play", eventPayload)
                    }
                    isVideoStarted = true
                } else {
                    track(eventName, eventPayload)
                }
            }
            4 -> {
                eventName = "playback.complete"
                track(eventName, eventPayload)
            }
            5 -> {
                eventName = "playback.seekStart"
                track(eventName, eventPayload)
            }
            // The seek helper got this state change above, so its last direction reflects the seek
            // that just ended; an unknown direction is sent as an empty string.
            6 -> {
                val direction = when (videoSeekHelper?.lastSeekDirection) {
                    VideoSeekHelper.SEEK_DIRECTION_BACKWARD -> "backward"
                    VideoSeekHelper.SEEK_DIRECTION_FORWARD -> "forward"
                    else -> ""
                }
                track(
                    "playback.seekComplete",
                    eventPayload.plusElement(
                        ElementFactory.create("seek", mapOf("direction" to direction))
                    ),
                )
            }
        }
        // Stored after handling so the next callback can detect duplicates and transitions.
        this.playWhenReady = playWhenReady
        this.playbackState = playbackState
    }

    // localeChange
    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // Fires for the language key only, with the default context since no playback data
        // applies.
        if (key == "user_preferred_language") {
            track("action.localeChange", DefaultBindingElement)
        }
    }

    fun setupPlugins() {
        setupV1Plugins()
        setupV2Plugins()
    }

    /**
     * Builds, for each integration key, the events whose S3 entries hold definitions under that
     * key. E.g. events {play: {a: [...]}} with integrations a and b give a {play} and b an empty
     * map; both plugins are still added.
     */
    fun setupV2Plugins() {
        val integrations = s3Config.integrations.analytics
        val pluginKeys = integrations.keys.toList()
        val eventsMap = mutableMapOf<String, MutableMap<String, List<EventDefinition>>>()
        pluginKeys.forEach { pluginKey ->
            val eventsForPlugin = mutableMapOf<String, List<EventDefinition>>()
            s3Config.analyticsEventsMap.forEach { (event, eventData) ->
                val eventDef = eventData[pluginKey]
                if (eventDef != null) {
                    eventsForPlugin[event] = eventDef
                }
            }
            eventsMap[pluginKey] = eventsForPlugin
        }

        s3Config.integrations.analytics.forEach { (key, integration) ->
            val pluginEvents = eventsMap[key]
            if (pluginEvents != null) {
                // Only the configuration and user properties are carried over into the new
                // Integration passed to the plugin.
                val transformedIntegration =
                    Integration(
                        configuration = integration.configuration,
                        userProperties = integration.userProperties
                    )
                addV2Plugin(key, transformedIntegration, pluginEvents)
            }
        }
    }

    /**
     * Every ad event carries the player info plus an ad element; the duration is divided by 1000
     * before sending.
     */
    override fun onAdEvent(videoAds: VideoAds, event: VideoAds.AdEvent, adInfo: VideoAds.AdInfo) {
        val eventName = when (event) {
            VideoAds.AdEvent.AD_POD_START -> "playback.adPodStart"
            VideoAds.AdEvent.AD_POD_COMPLETE -> "playback.adPodComplete"
            VideoAds.AdEvent.AD_START -> "playback.adStart"
            VideoAds.AdEvent.AD_COMPLETE -> "playback.adComplete"
            VideoAds.AdEvent.AD_SKIPPED -> "playback.adSkipped"
        }
        track(
            eventName,
            videoBindingContext.plusContext(videoPlayer.buildPlayerInfo(s3Config))
                .plusElement(
                    ElementFactory.create(
                        "ad",
                        mapOf(
                            "title" to adInfo.title,
                            "type" to adInfo.podType,
                            "duration" to adInfo.duration / 1000,
                            "id" to adInfo.adId,
                            "pod" to mapOf("id" to adInfo.podId),
                            "system" to adInfo.system,
                            "creative" to mapOf("id" to adInfo.creativeId),
                        ),
                    )
                ),
        )
    }

    override fun onAdPositionUpdate(position: Int) {
        track(
            "playback.adProgressUpdate",
            videoBindingContext.plusContext(videoPlayer.buildPlayerInfo(s3Config))
                .plusElement(ElementFactory.create("ad", mapOf("position" to position))),
        )
    }

    /**
     * Events no plugin or config entry asks for are dropped here, before any queuing or
     * evaluation.
     */
    fun track(event: String, bindingContext: BindingContext) {
        if (!isEventTracked(event)) {
            return
        }

        // Also set before the coroutine is launched, so awaitForIdle called right after track sees
        // work pending.
        eventChannelBusy = true
        // Each call sends from its own coroutine; send waits until the consumer takes the event.
        GlobalScope.launch(Dispatchers.Main) {
            eventChannelBusy = true
            eventChannel.send(event to bindingContext.plusContext(EmptyBindingElement))
        }
    }

    /**
     * The shared default properties are evaluated once per event off the main thread; then each
     * matching config-driven plugin gets its own evaluated value and name overrides.
     */
    private suspend fun trackInternal(event: String, bindingContext: BindingContext) {
        val boundPropertyMap = withContext(Dispatchers.Default) {
            getBoundPropertyMap(PropertyDefaults.instance.boundProperties(), bindingContext)
        }
        plugins.filter {
            val (p, config) = it
            p.mandatoryEvents.contains(event) || config.events.containsKey(event)
        }.forEach {
            val (p, config) = it
            try {
                val boundValues = withContext(Dispatchers.Default) {
                    getBoundPropertyMap(config.valueOverrides, bindingContext)
                }
                val boundNames = withContext(Dispatchers.Default) {
                    getBoundPropertyMap(config.eventNameOverrides, bindingContext)
                }
                // Events listed as custom for a plugin go to trackCustomEvent instead of track.
                if (config.customEvents.contains(event)) {
                    p.trackCustomEvent(event, boundPropertyMap, boundValues, boundNames)
                } else {
                    p.track(event, boundPropertyMap, boundValues, boundNames)
                }
            } catch (e: Exception) {
                Logger.instance.error(e, "Uncaught exception in analytics plugin '${config.key}' track method, logging and ignoring.")
            }
        }

        pluginsV2.forEach { plugin ->
            if (event == "action.logout" || event == "action.login") {
                val userProperties = plugin.integration.userProperties
                    ?.evaluateFields(bindingContext)
                if (userProperties != null) {
                    plugin.plugin.trackUser(event, userProperties)
                }
            }
            trackV2(plugin, event, bindingContext)
        }
    }

    /**
     * One app event may map to several definitions; each is evaluated and sent under its own event
     * name, and unmapped events send nothing.
     */
    private fun trackV2(plugin: PluginV2Setup, event: String, bindingContext: BindingContext) {
        val items = plugin.eventMapping[event] ?: return
        items.forEach {
            val dataMap = it.properties.evaluateFields(bindingContext)
            Logger.instance.logIf(
                DebugFlags.analyticsV2Logs,
                "\nAnalyticsV2Event: $event\nEvaluated EventDataMap:\n${dataMap.mapToJsonString()}"
            )
            plugin.plugin.track(it.eventName, dataMap)
        }
    }
}
