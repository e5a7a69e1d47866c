/*
 * Holds playback metadata: a type string, autoplay and countdown settings, and overlay images.
 * Each field has a default, so missing keys decode to defaults.
 */
package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class Meta(
    val type: String = UNKNOWN,
    val autoplayFirst: Boolean = false,
    val countdownSeconds: Int = 0,
    val overlay: Overlay = Overlay(),
) {
    /**
     * Type is a plain string, so values other than these constants still decode. UNKNOWN is the
     * default.
     */
    companion object Type {
        const val UNKNOWN = "UNKNOWN"
        const val BINGE = "BINGE"
        const val UP_NEXT = "UP_NEXT"
    }

    @Serializable
    data class Overlay(
        val images: Images = Images(),
    ) {
        @Serializable
        data class Images(
            val thumbnail: String = "",
            val background: String = "",
        )
    }
}
