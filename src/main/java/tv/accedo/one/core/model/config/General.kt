/*
 * Models the general section of the app config as serializable data classes, where each property
 * has a default, so keys missing from the input decode to those defaults.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class General(
    val parentalGuidanceSystem: String = "",
    val legal: Legal = Legal(),
    val deeplink: Deeplink = Deeplink(),
    val screenOrientation: ScreenOrientation = ScreenOrientation(),
) {
    @Serializable
    data class Legal(
        val termsAndConditions: TermsAndConditions = TermsAndConditions(),
    ) {
        @Serializable
        data class TermsAndConditions(
            val title: String = "general.legal.termsandconditions.title",
            val url: String = "",
            val html: String = "",
            val markdown: String = "",
            val version: String = "",
            val displayLocations: List<String> = emptyList(),
        ) {
            /**
             * Companion constants are not serialized; they name two location strings that
             * displayLocations may hold, and the empty default names none.
             */
            companion object {
                const val LOCATION_APP_START = "appStart"
                const val LOCATION_REGISTRATION = "registration"
            }
        }
    }

    @Serializable
    data class Deeplink(
        val loginRequiredForPlayback: Boolean = false,
    )

    @Serializable
    data class ScreenOrientation(
        val mobile: Orientation = Orientation.UNSPECIFIED,
        val tablet: Orientation = Orientation.UNSPECIFIED,
    ) {
        /**
         * Decoded by constant name; UNSPECIFIED is the default for both mobile and tablet.
         */
        enum class Orientation {
            PORTRAIT,
            LANDSCAPE,
            UNSPECIFIED,
        }
    }
}
