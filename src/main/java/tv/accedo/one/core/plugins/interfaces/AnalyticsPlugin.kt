/*
 * Contract for analytics back ends. They accept either a snapshot of playback context (activity,
 * player, ads, content item and S3 config) or a named event with string maps of dimensions,
 * metrics and attributes. They also handle crash reporting, flushing and consent updates inherited
 * from ConsentHandler.
 */
package tv.accedo.one.core.plugins.interfaces

import android.app.Activity
import android.app.Application
import tv.accedo.one.core.model.config.AnalyticsConfig
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.content.ContentItem

interface AnalyticsPlugin : ConsentHandler {
    val mandatoryEvents: List<String>
    val consentState: ConsentManagementPlugin.ConsentState
    fun crash(throwable: Throwable)
    fun flush()
    fun track(
        activity: Activity?,
        videoPlayer: VideoPlayer?,
        videoAds: List<VideoAds>?,
        contentItem: ContentItem?,
        s3Config: S3Config,
    )
    fun track(
        eventName: String,
        additionalDimension: Map<String, String>,
        additionalMetrics: Map<String, String>,
        additionalAttributes: Map<String, String>
    )

    fun trackCustomEvent(
        eventName: String,
        additionalDimension: Map<String, String>,
        additionalMetrics: Map<String, String>,
        additionalAttributes: Map<String, String>
    )
    override fun setConsentState(consentState: ConsentManagementPlugin.ConsentState)

    /**
     * Builds a plugin from the application and its analytics configuration.
     */
    interface Factory {
        fun create(application: Application, analyticsConfig: AnalyticsConfig): AnalyticsPlugin
    }
}
