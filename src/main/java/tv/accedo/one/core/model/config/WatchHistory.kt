/*
 * Describes watch history settings decoded with kotlinx.serialization; any omitted JSON field
 * takes its default, so history stays disabled unless enabled is set.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

/**
 * Watch history configuration
 */
@Serializable
data class WatchHistory(
    val enabled: Boolean = false,
    val key: String = "",
    val properties: Properties = Properties()
) {
    /**
     * When the properties object is omitted, it is built with its defaults, so the progress update
     * interval is 15.
     */
    @Serializable
    data class Properties(
        /**
         * Interval for updating playback progress
         */
        val playbackProgressUpdateInterval: Int = 15
    )
}
