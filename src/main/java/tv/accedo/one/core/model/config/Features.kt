package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

/**
 * Every feature is a list defaulting to empty, so a config that omits a feature still decodes and
 * callers see "no entries" rather than null. Features sharing GenericFeatureConfig carry no fields
 * beyond that common shape.
 */
@Serializable
data class Features(
    val accounts: List<Account> = emptyList(),
    val analytics: List<AnalyticsConfig> = emptyList(),
    val forceUpdate: List<ForceUpdate> = emptyList(),
    val protection: List<GenericFeatureConfig> = emptyList(),
    val watchHistory: List<WatchHistory> = emptyList(),
    val favorites: List<GenericFeatureConfig> = emptyList(),
    val iap: List<GenericFeatureConfig> = emptyList(),
    val search: List<Search> = emptyList(),
    val schedule: List<Schedule> = emptyList(),
    val videoAds: List<VideoAdsConfig> = emptyList(),
    val videoAdsExtensions: List<GenericFeatureConfig> = emptyList(),
    val videoPlayer: List<VideoPlayerConfig> = emptyList(),
    val videoPlayerControlsView: List<GenericFeatureConfig> = emptyList(),
    val pushNotification: List<GenericFeatureConfig> = emptyList(),
    val consentManagement: List<GenericFeatureConfig> = emptyList(),
    val voiceCommand: List<GenericFeatureConfig> = emptyList(),
    val cast: List<Cast> = emptyList(),
    val watchNext: List<WatchNext> = emptyList(),
    val offline: List<OfflineConfig> = emptyList(),
)
