/*
 * Holds a fixed, read-only table that maps short field keys to unevaluated template strings. The
 * templates use {{ }} output tags, {% if %} tags and | filters over paths such as app, platform,
 * user, item, player and ad. This table only stores the strings; nothing here performs
 * substitution.
 */
package app.binding2

/**
 * A keyed lookup returns the raw template text, which some other code must still render.
 */
object DefaultPlaceholders {
    /**
     * Keys do not always mirror their paths: "connectionType" reads platform.connectionType, and
     * "screenResolution" reads platform.resolution. Some entries compute values. "fullEpisode"
     * renders true only when item.subtype is TV_SHOW_EPISODE or VIDEO, and "liveStream" does the
     * same for the two live subtypes. "genre" joins a list such as ["Drama","Comedy"] into "Drama,
     * Comedy". "program" tries item.program, then item.tvShow.title, then item.title. "length" and
     * "publishDate" each fall back to one alternative.
     */
    val placeholders =
        mapOf(
            "appName" to "{{app.name}}",
            "appVersion" to "{{app.version}}",
            "platformMake" to "{{platform.make}}",
            "platformModel" to "{{platform.model}}",
            "platformOs" to "{{platform.os}}",
            "platformOsVersion" to "{{platform.osVersion}}",
            "platformOsVersionNumber" to "{{platform.osVersionNumber}}",
            "platformUUID" to "{{platform.uuid}}",
            "platformDeviceId" to "{{platform.deviceId}}",
            "platformDevice" to "{{platform.device}}",
            "platformType" to "{{platform.type}}",
            "connectionType" to "{{platform.connectionType}}",
            "screenResolution" to "{{platform.resolution}}",
            "userAgent" to "{{platform.userAgent}}",
            "userId" to "{{user.id}}",
            "sessionId" to "{{user.sessionId}}",
            "screenTitle" to "{{screen.title}}",
            "screenType" to "{{screen.type}}",
            "price" to "{{purchase.price}}",
            "currency" to "{{purchase.currency}}",
            "transactionId" to "{{purchase.transactionId}}",
            "subscriptionPlan" to "{{purchase.subscriptionPlan}}",
            "receiptStatus" to "{{purchase.receiptStatus}}",
            "store" to "{{purchase.store}}",
            "registrationDate" to "{{registration.date}}",
            "searchQuery" to "{{searchResults.searchQuery.text}}",
            "adId" to "{{ad.id}}",
            "adTitle" to "{{ad.title}}",
            "adPodId" to "{{ad.pod.id}}",
            "adType" to "{{ad.type}}",
            "adDuration" to "{{ad.duration}}",
            "adProvider" to "{{ad.provider}}",
            "adPosition" to "{{ad.position}}",
            "adSystem" to "{{ad.system}}",
            "adCreativeId" to "{{ad.creative.id}}",
            "airDate" to "{{item.airDate}}",
            "channelName" to "{{item.channelName}}",
            "contentId" to "{{item.id}}",
            "description" to "{{item.description}}",
            "episodeNumber" to "{{item.episode.number}}",
            "frameRate" to "{{item.frameRate}}",
            "fullEpisode" to
                "{% if item.subtype == 'TV_SHOW_EPISODE' or item.subtype == 'VIDEO' %}true{% else %}false{% endif %}",
            "genre" to "{{ item.genres | join: ', '}}",
            "keywords" to "{{item.keywords}}",
            "length" to "{{item.video.duration | default: player.duration}}",
            "liveStream" to
                "{% if item.subtype == 'LIVE_CHANNEL' or item.subtype == 'LIVE_PROGRAM' %}true{% else %}false{% endif %}",
            "program" to "{{item.program | default: item.tvShow.title | default: item.title}}",
            "publishDate" to "{{item.publishDate | default: item.releaseDate}}",
            "publisher" to "{{item.publisher}}",
            "seasonNumber" to "{{item.tvShowSeason.season.number}}",
            "title" to "{{item.title}}",
            "playbackUrl" to "{{item.video.playback}}",
            "streamUrl" to "{{player.streamUrl}}",
            "bitrate" to "{{player.bitrate}}",
            "averageBitrate" to "{{player.averageBitrate}}",
            "fullScreen" to "{{player.fullscreen}}",
            "position" to "{{player.position}}",
            "quality" to "{{player.quality}}",
            "playerFrameRate" to "{{player.frameRate}}",
            "videoPlayer" to "{{player.vendorName}}",
            "videoPlayerVersion" to "{{player.vendorVersion}}",
            "volume" to "{{player.volume}}",
            "seekDirection" to "{{seek.direction}}",
            "errorMessage" to "{{player.errorMessage}}",
            "hasAds" to "{{player.hasAds}}",
            "currentPercentage" to "{{player.percentages.current}}",
            "reportedPercentage" to "{{player.percentages.reported}}",
        )
}
