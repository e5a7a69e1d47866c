/*
 * Bundles the three parts of a second-screen sign-in reply. Every field has a default, so a
 * partial reply still decodes.
 */
package tv.accedo.one.core.model.prinetia

import kotlinx.serialization.Serializable

/**
 * A second-screen sign-in: the code to show, where the user enters it, and how to poll its status.
 */
@Serializable
data class SecondScreenConfig(
    val codeEntry: CodeEntry = CodeEntry(),
    val validation: Validation = Validation(),
    val secondScreen: SecondScreen = SecondScreen(),
) {
    /**
     * Polls statusUrl every pollingIntervalSeconds, or every five seconds when the reply leaves it
     * out.
     */
    @Serializable
    data class Validation(
        val statusUrl: String = "",
        val pollingIntervalSeconds: Int = 5,
    )

    @Serializable
    data class SecondScreen(
        val url: String = "",
        val qrCodeUrl: String = "",
    )
}
