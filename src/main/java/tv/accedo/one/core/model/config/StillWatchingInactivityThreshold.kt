/*
 * Turns the still-watching inactivityThreshold text into milliseconds on each call, returning 0
 * when it cannot be parsed.
 */
package tv.accedo.one.core.model.config

internal class StillWatchingInactivityThreshold(private val watching: FeatureConfig.Playback.StillWatching) :
    () -> Long {
    override operator fun invoke(): Long {
        var inActivityThreshold = 0L
        try {
            // For example, "90s" becomes 90000, while "2m" throws and keeps the result at 0.
            inActivityThreshold = watching.inactivityThreshold.substringBefore('s').toLong() * 1000
        } catch (ignored: NumberFormatException) {
            // an unparsable threshold leaves it at 0
        }

        return inActivityThreshold
    }
}
