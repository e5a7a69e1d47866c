/*
 * Holds the app's feature configuration as a tree of serializable data classes for analytics,
 * authentication, playback, the unauthenticated homepage and purchase. Every property has a
 * default, so kotlinx.serialization can decode input where any section or key is absent, and an
 * empty object yields a fully defaulted tree. Two duration strings are turned into milliseconds on
 * first access by lazy properties, which sit outside the constructors and so are neither
 * serialized nor part of equality.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable
import tv.accedo.one.core.model.OneAction

/**
 * Serializable feature configuration of the app.
 */
@Serializable
public data class FeatureConfig(
    val analytics: Analytics = Analytics(),
    val authentication: Authentication = Authentication(),
    val playback: Playback = Playback(),
    val unauthenticatedHomepage: UnauthenticatedHomepage = UnauthenticatedHomepage(),
    val purchase: Purchase = Purchase(),
) {
    @Serializable
    public data class Analytics(
        val eventBatch: EventBatch = EventBatch(),
    ) {
        /**
         * Apart from maxEventAge, the size and wait values stay raw strings with units, and no
         * conversion for them is done in this class.
         */
        @Serializable
        public data class EventBatch(
            val endpoint: String = "",
            val maxEventAge: String = "1209600s",
            val maxEventBatchBodySize: String = "1MB",
            val maxEventsInBatch: Int = 100,
            val maxWaitBeforeFlush: String = "100s",
        ) {
            /**
             * The max event age in milliseconds, computed once from [maxEventAge].
             */
            val maxEventAgeMillis: Long by lazy {
                // Only a trailing "s" is stripped before parsing, so "1209600s" gives 1209600 ×
                // 1000 = 1209600000, while an unparsable value such as "2w" or an empty string
                // falls back to 0.
                maxEventAge.removeSuffix("s").toLongOrNull()?.let { it * 1000 } ?: 0L
            }
        }
    }

    @Serializable
    public data class Authentication(
        val standard: Standard = Standard(),
        val tve: Tve = Tve(),
        val secondScreen: SecondScreen = SecondScreen(),
    ) {
        @Serializable
        public data class SecondScreen(
            val enabled: Boolean = false,
        )

        /**
         * The enabled flag sits beside the sub-features, and each sub-feature also carries its own
         * enabled flag.
         */
        @Serializable
        public data class Standard(
            val forgotPassword: ForgotPassword = ForgotPassword(),
            val registration: Registration = Registration(),
            val login: Login = Login(),
            val enabled: Boolean = false,
        ) {
            @Serializable
            public data class ForgotPassword(
                val submitBehavior: String = "",
                val onDevice: Boolean = false,
                val enabled: Boolean = false,
            )

            @Serializable
            public data class Login(
                val onSecondScreen: Boolean = false,
                val onDevice: Boolean = false,
                val enabled: Boolean = false,
            )

            @Serializable
            public data class Registration(
                val onDevice: Boolean = false,
                val enabled: Boolean = false,
            )
        }

        @Serializable
        public data class Tve(
            val onSecondScreen: Boolean = false,
            val onDevice: Boolean = false,
            val enabled: Boolean = false,
        )
    }

    @Serializable
    public data class Playback(
        val player: Player = Player(),
        val stillWatching: StillWatching = StillWatching(),
    ) {
        @Serializable
        public data class Player(
            val pictureInPicture: PictureInPicture = PictureInPicture(),
        ) {
            @Serializable
            public data class PictureInPicture(
                val enabled: Boolean = false,
            )
        }

        /**
         * The threshold defaults to an empty string, so unless the configuration supplies a value
         * the derived millisecond value is 0.
         */
        @Serializable
        public data class StillWatching(
            val enabled: Boolean = false,
            val inactivityThreshold: String = "",
        ) {
            /**
             * The inactivity threshold in milliseconds, computed once from [inactivityThreshold].
             */
            val inactivityThresholdMillis: Long by lazy {
                // Same conversion as the event age: "30s" becomes 30000, and a value without a
                // plain seconds number, like "5m", becomes 0.
                inactivityThreshold.removeSuffix("s").toLongOrNull()?.let { it * 1000 } ?: 0L
            }
        }
    }

    @Serializable
    public data class Purchase(
        val images: Images = Images(),
        val inApp: InApp = InApp(),
    ) {
        /**
         * A null background means no image was configured, which is distinct from an empty string.
         */
        @Serializable
        public data class Images(
            val successfulPurchaseBackground: String? = null,
        )

        @Serializable
        public data class InApp(
            val successScreen: SuccessScreen = SuccessScreen(),
        ) {
            @Serializable
            public data class SuccessScreen(
                val buttons: List<Button> = listOf(),
            ) {
                /**
                 * The action is nullable, so a button decoded without one carries null rather than
                 * a default action.
                 */
                @Serializable
                public data class Button(
                    val display: Display = Display(),
                    val action: OneAction? = null,
                ) {
                    /**
                     * Computed on each read from the display title, so a button without display
                     * data has an empty label.
                     */
                    public val label: String get() = display.title

                    @Serializable
                    public data class Display(
                        val title: String = "",
                    )
                }
            }
        }
    }

    @Serializable
    public data class UnauthenticatedHomepage(
        val enabled: Boolean = false,
    )
}
