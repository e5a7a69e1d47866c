/*
 * Serializable beacon event with an id, string timestamp, access token and a payload of arbitrary
 * values encoded through AnySerializer; the type defaults to playback progress.
 */
package tv.accedo.one.core.model.content

import app.extensions.AnySerializer
import app.extensions.createIsoFormat
import java.text.SimpleDateFormat
import kotlinx.serialization.Serializable
import logging.Logger

@Serializable
data class BeaconEvent(
    val id: String,
    val timestamp: String,
    val type: String = "content.playback.progress",
    val accessToken: String,
    val payload: Map<String, @Serializable(with = AnySerializer::class) Any>,
) {
    // Falls back to 0 when the timestamp can't be parsed.
    val timestampMillis: Long by lazy {
        try {
            DATE_FORMAT_TIMESTAMP.parse(this.timestamp)?.time ?: 0L
        } catch (e: Exception) {
            Logger.log(e)
            0L
        }
    }

    companion object {
        /**
         * Created once on first use and shared by every instance's timestampMillis parse.
         */
        val DATE_FORMAT_TIMESTAMP: SimpleDateFormat by lazy { createIsoFormat() }
    }
}
