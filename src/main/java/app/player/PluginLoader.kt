/*
 * Builds every configured plugin through loadPluginFactory, each factory found by a category
 * prefix plus a config key. createPlayer does the most work: from the S3 config it picks a player,
 * optional controls and ads, links them in order and returns them as a Player bundle. Any plugin
 * whose resource or class cannot be loaded is left out, and most create methods then return null.
 */
package app.player

import android.app.Application
import android.content.Context
import logging.Logger
import app.plugins.AnalyticsV2Plugin
import app.plugins.PushNotificationPlugin
import app.plugins.VideoPlayerControls
import app.plugins.VoiceCommandPlugin
import app.repository.ConfigRepository
import app.repository.ContentRepository
import app.repository.PlaybackRepository
import app.userdata.PreferencesDataStore
import javax.inject.Provider
import kotlinx.serialization.json.JsonNull
import tv.accedo.one.core.model.config.AnalyticsConfig
import tv.accedo.one.core.model.config.EventDefinition
import tv.accedo.one.core.model.config.GenericFeatureConfig
import tv.accedo.one.core.model.config.Integration
import tv.accedo.one.core.model.config.OfflineConfig
import tv.accedo.one.core.plugins.interfaces.AnalyticsPlugin
import tv.accedo.one.core.plugins.interfaces.ConsentHandler
import tv.accedo.one.core.plugins.interfaces.ConsentManagementPlugin
import tv.accedo.one.core.plugins.interfaces.DownloadManager
import tv.accedo.one.core.plugins.interfaces.IapPlugin
import tv.accedo.one.core.plugins.interfaces.PlayerProvider
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

open class PluginLoader(
    open val application: Application,
    open val configRepository: ConfigRepository,
    open val contentRepository: ContentRepository,
    open val playbackRepository: PlaybackRepository,
    open val preferencesDataStore: PreferencesDataStore,
    open val networkTimeProvider: Provider<Long>) {
    /**
     * Only the keys listed in activeExtensions are used, and the matching configs' properties are
     * passed to each factory as a string.
     */
    fun initAdsExtensions(
        videoAds: VideoAds,
        context: Context,
        activeExtensions: List<String>,
        availableExtensions: List<GenericFeatureConfig>,
        videoPlayer: VideoPlayer?,
        videoPlayerControls: VideoPlayerControls?,
        consentState: ConsentManagementPlugin.ConsentState?,
    ) {
        // Keeps the order of availableExtensions; an active key with no matching config is
        // ignored.
        val extensionsFiltered = availableExtensions.filter { activeExtensions.contains(it.key) }
        for (adsExtension in extensionsFiltered) {
            application.loadPluginFactory<PlayerProvider.Factory>("player_ads_extension", adsExtension.key)?.create(context, adsExtension.properties.toString())
        }
    }

    open fun createAnalyticsPlugin(analyticsConfig: AnalyticsConfig): AnalyticsPlugin? {
        return application.loadPluginFactory<AnalyticsPlugin.Factory>("analytics", analyticsConfig.key)?.create(application, analyticsConfig)
    }

    open fun createAnalyticsV2Plugin(
        integrationKey: String,
        integration: Integration,
        analyticsConfig: Map<String, List<EventDefinition>>
    ): AnalyticsV2Plugin? {
        // The dash in "analytics-v2" becomes an underscore in the resource name lookup.
        return application.loadPluginFactory<AnalyticsV2Plugin.Factory>("analytics-v2", integrationKey)
            ?.create(application, integration, analyticsConfig)
    }

    open fun createConsentManagementPlugin(consentManagementConfig: GenericFeatureConfig): ConsentManagementPlugin? {
        return application.loadPluginFactory<ConsentManagementPlugin.Factory>("consentmanagement", consentManagementConfig.key)?.create(application, configRepository, consentManagementConfig)
    }

    open fun createDownloadManager(offlineConfig: OfflineConfig): DownloadManager? {
        // Hands the download manager the repositories, preferences and network time provider this
        // loader was built with.
        return application.loadPluginFactory<DownloadManager.Factory>("download_manager", offlineConfig.key)?.create(
            application,
            offlineConfig,
            contentRepository,
            playbackRepository,
            preferencesDataStore,
            networkTimeProvider)
    }

    open fun createIapPlugin(iapConfig: GenericFeatureConfig): IapPlugin? {
        return application.loadPluginFactory<IapPlugin.Factory>("iap", iapConfig.key)?.create(application)
    }

    /**
     * Returns null when no enabled player is present in this build or its factory fails; otherwise
     * the player gets its configuration, the controls get their properties and the player, every
     * ad is attached, and the controls receive the full ad list.
     */
    open fun createPlayer(
        context: Context,
        consentState: ConsentManagementPlugin.ConsentState?,
    ): Player? {

        val s3Config = configRepository.getS3ConfigOrDefault()
        val enabledVideoPlayers = s3Config.features.videoPlayer.filter { it.enabled }

        //Pick the first player available in this build
        val videoPlayerConfig = enabledVideoPlayers.firstOrNull {
            // The resolved key is checked, so a config keyed "vdk" is accepted when "player_exo"
            // exists.
            application.getStringResourceId("player", resolvePlayerKey(it.key)) != 0
        } ?: return null

        // A null result means the player is built without controls.
        val videoPlayerControl = s3Config.features.videoPlayerControlsView.firstOrNull { it.enabled }
        val videoAdsConfigs = s3Config.features.videoAds.filter { it.enabled }
        val videoAdsExtensionsConfig = s3Config.features.videoAdsExtensions.filter { it.enabled }
        // These keys select the extensions for the player's built-in ads only; separately
        // configured ads use their own extension list.
        val videoAdsFromPlayer = videoPlayerConfig.adsExtensions

        val playerKey = resolvePlayerKey(videoPlayerConfig.key)
        // For example "exo" becomes "native", and a missing controls config becomes "".
        val controlKey = resolveControlsKey(videoPlayerControl?.key)

        Logger.main.info("Player configs to init: player = $playerKey (${videoPlayerConfig.key}), control = $controlKey (${videoPlayerControl?.key})")

        val videoPlayerControls = videoPlayerControl?.let { c ->
            application.loadPluginFactory<VideoPlayerControls.ControlsFactory>("player_controls", controlKey)?.createControls(context)
        }

        // Re-use the controls as player when they share the key and also implement VideoPlayer
        val videoPlayer: VideoPlayer = if (playerKey != controlKey || videoPlayerControls !is VideoPlayer) {
            // Returning here discards controls that may already have been created above.
            application.loadPluginFactory<VideoPlayer.PlayerFactory>("player", playerKey)?.createPlayer(context) ?: return null
        } else {
            videoPlayerControls
        }

        // JsonNull is passed when the config has no properties.
        videoPlayer.setPlayerConfiguration(videoPlayerConfig.properties ?: JsonNull)

        videoPlayerControls?.run {
            // Properties are set before the player is attached to the controls.
            setControlsProperties(videoPlayerControl?.properties)
            setVideoPlayer(videoPlayer)
        }
        // For built-in ads, consent is set before extensions are initialised, and setVideoPlayer
        // comes last with a fresh read of the S3 config.
        for (it in videoPlayer.builtInVideoAds) {
            // Additionally propagate consent state
            consentState?.let { state -> (it as? ConsentHandler)?.setConsentState(state) }
            initAdsExtensions(it,
                context,
                videoAdsFromPlayer,
                videoAdsExtensionsConfig,
                videoPlayer,
                videoPlayerControls,
                consentState)

            it.setVideoPlayer(videoPlayer, configRepository.getS3ConfigOrDefault())
        }

        // Built-in ads come first, then configured ads in config order; an ad that fails to load
        // is skipped.
        val videoAds: MutableList<VideoAds> = mutableListOf()
        videoAds.addAll(videoPlayer.builtInVideoAds)
        videoAdsConfigs.forEach { adsConfig ->
            val videoAd =
                application.loadPluginFactory<VideoAds.Factory>("player_ads", adsConfig.key)?.create(context,
                    adsConfig.properties.toString())
            videoAd?.let {
                // Here extensions are initialised before consent is set, the reverse of the
                // built-in loop.
                initAdsExtensions(videoAd,
                    context,
                    adsConfig.extensions,
                    videoAdsExtensionsConfig,
                    videoPlayer,
                    videoPlayerControls,
                    consentState)
                // Additionally propagate consent state
                consentState?.let { state -> (videoAd as? ConsentHandler)?.setConsentState(state) }
                videoAd.setVideoPlayer(videoPlayer, configRepository.getS3ConfigOrDefault())
                videoAds.add(videoAd)
            }
        }

        // The controls get the same list that is stored in the returned Player.
        videoPlayerControls?.setVideoAds(videoAds)
        return Player(
            videoPlayer = videoPlayer,
            videoPlayerControls = videoPlayerControls,
            videoAds = videoAds,
        )
    }

    open fun createPushNotificationPlugin(pushNotificationConfig: GenericFeatureConfig): PushNotificationPlugin? {
        return application.loadPluginFactory<PushNotificationPlugin.Factory>("pushnotification", pushNotificationConfig.key)?.create(application, pushNotificationConfig)
    }

    open fun initVoiceCommandPlugin(voiceCommandConfig: GenericFeatureConfig): VoiceCommandPlugin? {
        application.loadPluginFactory<VoiceCommandPlugin.Factory>("voicecommand", voiceCommandConfig.key)?.create(application, voiceCommandConfig)
        return null
    }

    /**
     * videoPlayer may be the same object as videoPlayerControls when both were created from one
     * key.
     */
    data class Player(
        val videoPlayer: VideoPlayer,
        val videoPlayerControls: VideoPlayerControls?,
        val videoAds: List<VideoAds>,
    )

    /**
     * Null becomes an empty string, and keys other than "exo" and "vdk" pass through unchanged.
     */
    fun resolveControlsKey(key: String?): String {
        return when (key) {
            // "exo" and "vdk" use the native controls
            "exo", "vdk" -> "native"
            else -> key ?: ""
        }
    }

    /**
     * Null becomes an empty string, and keys other than "native" and "vdk" pass through unchanged,
     * so player config "native" with controls config "exo" gives keys "exo" and "native" and loads
     * two separate plugins.
     */
    fun resolvePlayerKey(key: String?): String {
        return when (key) {
            // "native" and "vdk" are served by the exo player
            "native", "vdk" -> "exo"
            else -> key ?: ""
        }
    }
}
