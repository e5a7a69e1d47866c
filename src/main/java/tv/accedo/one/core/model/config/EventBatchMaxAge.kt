/*
 * Turns the event batch's maxEventAge text into milliseconds on each call, falling back to
 * fourteen days when parsing fails.
 */
package tv.accedo.one.core.model.config

internal class EventBatchMaxAge(private val batch: FeatureConfig.Analytics.EventBatch) : () -> Long {

    override operator fun invoke(): Long {
        return try {
            // Text from the first 's' on is dropped, so "30s" gives 30000.
            batch.maxEventAge.substringBefore('s').toLong() * 1000
        } catch (nfe: NumberFormatException) {
            val defaultInMills = 14 * 24 * 60 * 60 * 1000L // default 14 days
            defaultInMills
        }
    }
}
