/*
 * A call's outcome: Success holds data, and Error holds a code, an optional cause and an optional
 * subject.
 */
package app.api

import tv.accedo.one.core.network.NetworkErrorCodes

sealed class NetworkResult<out T> {
    class Success<out T>(val data: T) : NetworkResult<T>()
    class Error<out T>(
        val code: NetworkErrorCodes = NetworkErrorCodes.NO_CODE,
        val reason: Throwable? = null,
        val subject: Any? = null
    ) : NetworkResult<T>()
}
