/*
 * Describes a side-loaded subtitle track whose format defaults to WebVTT.
 */
package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable

/**
 * A side-loaded subtitle track.
 */
@Serializable
data class Subtitle(
    val url: String = "",
    val type: Type = Type.WEBVTT,
    val languageCode: String = "",
    val label: String = "",
    val internalId: String = "",
    val kind: String = "",
) {
    enum class Type {
        WEBVTT, SRT, TTML;

        /**
         * The when covers every constant, so adding a format fails to compile until that format
         * gets a MIME type.
         */
        fun toMimeType(): String = when (this) {
            WEBVTT -> "text/vtt"
            SRT -> "application/x-subrip"
            TTML -> "application/ttml+xml"
        }
    }
}
