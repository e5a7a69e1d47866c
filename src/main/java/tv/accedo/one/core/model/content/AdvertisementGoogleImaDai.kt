/*
 * Models a GOOGLE_IMA_DAI advertisement entry that kotlinx.serialization decodes, holding IMA DAI
 * stream settings and extras. Every field has a default, so missing keys decode to empty or
 * default values. Extras accepts pause-screen settings either as a nested taglessRequests object
 * or as flat slash-named string keys, and exposes one resolved TaglessRequests.
 */
package tv.accedo.one.core.model.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name GOOGLE_IMA_DAI identifies this Advertisement subclass when decoding.
 */
@Serializable
@SerialName("GOOGLE_IMA_DAI")
data class AdvertisementGoogleImaDai(
    override val label: String = "",
    val extras: Extras = Extras(),
    val googleImaDai: GoogleImaDai = GoogleImaDai()
) : Advertisement() {
    /**
     * streamTypes defaults to a single "HLS" entry, while the other collections default to empty.
     */
    @Serializable
    data class GoogleImaDai(
        val live: Boolean = false,
        val cmsId: String = "",
        val videoId: String = "",
        val apiKey: String = "",
        val assetKey: String = "",
        val adTagParameters: Map<String, String> = emptyMap(),
        val drms: List<VideoStream.Drm> = emptyList(),
        val streamTypes: List<String> = listOf("HLS"),
    )

    /**
     * The flat keys arrive as strings and are parsed only when taglessRequests is resolved.
     */
    @Serializable
    data class Extras(
        @SerialName("taglessRequests/pauseScreen/url") private val _pauseScreenTaglessUrl: String? = null,
        @SerialName("taglessRequests/pauseScreen/showAfterSeconds") private val _pauseScreenShowAfterSeconds: String = "0",
        @SerialName("taglessRequests/pauseScreen/enabled") private val _pauseScreenEnabled: String = "false",
        @SerialName("taglessRequests") private val _taglessRequests: TaglessRequests? = null,
    ) {
        // Falls back to the flat pause screen fields when no tagless requests object is given.
        val taglessRequests: TaglessRequests by lazy {
            // A nested object wins outright and the flat keys are then ignored. Only the exact
            // string "true" enables the screen, and unparsable seconds fall back to 0. For
            // example, "TRUE" and "5s" give false and 0.
            _taglessRequests ?: TaglessRequests(
                pauseAdScreen = PauseScreen(
                    enabled = _pauseScreenEnabled == "true",
                    showAfterSeconds = _pauseScreenShowAfterSeconds.toLongOrNull() ?: 0,
                    url = _pauseScreenTaglessUrl,
                ),
            )
        }
    }

    @Serializable
    data class TaglessRequests(
        @SerialName("pauseAdScreen") val pauseAdScreen: PauseScreen? = null,
    )

    /**
     * Unlike the flat keys, the nested form carries a typed Boolean and Long.
     */
    @Serializable
    data class PauseScreen(
        @SerialName("enabled") val enabled: Boolean = false,
        @SerialName("showAfterSeconds") val showAfterSeconds: Long = 0,
        @SerialName("url") val url: String? = null,
    )
}
