/*
 * Models one playable video stream for kotlinx serialization: its URL, stream format, container,
 * resolution tier, live flag, DRM entries with license details, player feature toggles and
 * optional ad and account extras. Every property except Drm.type has a default, so payloads that
 * omit fields still decode.
 */
package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class VideoStream(
    val url: String = "",
    val streamType: StreamType = StreamType.DASH,
    val containerType: ContainerType = ContainerType.UNKNOWN,
    val resolution: Resolution = Resolution.UNKNOWN,
    val label: String = "",
    val live: Boolean = false,
    val drms: List<Drm> = emptyList(),
    val playerFeatures: PlayerFeatures = PlayerFeatures(),
    val extras: Extras? = null,
) {

    companion object {
        /**
         * Drm.type is a plain String; these constants name two of its values.
         */
        const val DRM_TYPE_WIDEVINE = "WIDEVINE"
        const val DRM_TYPE_FAIRPLAY = "FAIRPLAY"
    }

    enum class StreamType {
        HTTP, HLS, DASH, MSS, RTSP, RTP, UNKNOWN
    }

    enum class ContainerType {
        UNKNOWN, MP4, MPEG_PS, MPEG_TS, MXF, QTFF, WEBM, HLS_M3U8
    }

    /**
     * order ranks each tier, from ADAPTIVE at 0 to UNKNOWN at 5.
     */
    enum class Resolution constructor(val order: Int) {
        ADAPTIVE(0), UHD_8K(1), UHD_4K(2), HD(3), SD(4), UNKNOWN(5)
    }

    /**
     * trickPlay defaults to true, so a stream without this object keeps it enabled.
     */
    @Serializable
    data class PlayerFeatures(
        val trickPlay: Boolean = true
    )

    @Serializable
    data class Extras(
        val adId: String = "",
        val adCuePoints: List<Long> = emptyList(),
        val adBreakId: String = "",
        val accountId: String = "",
        val playerPolicyKey: String = "",
        val videoId: String = "",
    )

    /**
     * type has no default, so decoding a DRM entry without it fails.
     */
    @Serializable
    data class Drm(
        val type: String,
        val token: String = "",
        val licenseUrl: String = "",
        val licenseTokenHeaders: List<LicenseTokenHeader> = emptyList()
    ) {
        @Serializable
        data class LicenseTokenHeader(
            val name: String = "",
            val value: String = "",
        )
    }
}
