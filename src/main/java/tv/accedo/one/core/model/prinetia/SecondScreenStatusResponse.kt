/*
 * Models the reply to one status poll of a second-screen sign-in.
 */
package tv.accedo.one.core.model.prinetia

import kotlinx.serialization.Serializable
import tv.accedo.one.core.model.components.AuthResponse

/**
 * The status of a second-screen sign-in; result carries the credentials once the flow completed.
 */
@Serializable
data class SecondScreenStatusResponse(
    val status: SecondScreenAuthStatus = SecondScreenAuthStatus.PENDING_SECOND_SCREEN_ACTION,
    val result: Result? = null,
) {
    /**
     * authDetails has no default, so a result object without it fails to decode.
     */
    @Serializable
    data class Result(val authDetails: AuthResponse)

    enum class SecondScreenAuthStatus {
        PENDING_SECOND_SCREEN_ACTION, FLOW_COMPLETED, CANCELED, EXPIRED
    }
}
