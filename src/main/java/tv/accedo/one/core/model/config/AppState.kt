/*
 * Serializable app state; missing fields default to ACTIVE status and the given keyStatusMessage.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class AppState(
    val status: Status = Status.ACTIVE,
    val keyStatusMessage: String = "app.maintenance.message",
) {
    enum class Status {
        ACTIVE,
        MAINTENANCE,
    }
}
