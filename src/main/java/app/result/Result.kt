/*
 * Outcome of an authentication request: idle, failed with a network error, or succeeded with data.
 */
package app.result

import app.api.NetworkResult
import tv.accedo.one.core.model.components.AuthenticationComponent

sealed class Result {
    object Idle : Result()
    data class Failure(val error: NetworkResult.Error<*>) : Result()
    data class Success(val data: AuthenticationComponent) : Result()
}
