/*
 * Turns exceptions from network calls into NetworkResult.Error values tagged with a
 * NetworkErrorCodes category, and wraps successful data as Success. Checks run in a fixed order:
 * connectivity first, then timeouts, then HTTP status, and anything else becomes NO_CODE. Some 403
 * reasons also cause side effects through repositories that are obtained from providers only when
 * needed: a logout, or a profile reload.
 */
package app.api

import android.app.Application
import app.extensions.isNetworkConnected
import logging.Logger
import app.repository.AuthRepository
import app.repository.UserRepository
import java.net.SocketTimeoutException
import retrofit2.HttpException
import tv.accedo.one.core.network.NetworkErrorCodes
import javax.inject.Provider
import kotlinx.coroutines.TimeoutCancellationException

open class NetworkResponseHandler(
    private val application: Application,
    private val userRepository: Provider<UserRepository>,
    private val authRepository: Provider<AuthRepository>
) {
    /**
     * Logs the exception, then returns the first category that matches.
     */
    suspend fun <T : Any> handleException(exception: Exception): NetworkResult<T> {
        Logger.logException(exception)

        // This check comes before the type checks, so a timeout or HTTP error while offline is
        // reported as NO_CONNECTION.
        if (!application.isNetworkConnected()) {
            return NetworkResult.Error(NetworkErrorCodes.NO_CONNECTION, exception)
        }
        if (exception is SocketTimeoutException) {
            return NetworkResult.Error(NetworkErrorCodes.TIMEOUT, exception)
        }
        // A coroutine timeout from withTimeout maps to the same TIMEOUT code as a socket timeout.
        if (exception is TimeoutCancellationException) {
            return NetworkResult.Error(NetworkErrorCodes.TIMEOUT, exception)
        }

        if (exception is HttpException) {
            val httpCode = exception.code()
            // string() consumes the error body, so it can be read only once; here it is used only
            // for the log line.
            val httpBody = exception.response()?.errorBody()?.string()

            Logger.logMessage("HttpException. code: $httpCode, body: $httpBody")

            // 403 is the only status with sub-cases. For example, 503 gives SERVER_ERROR, 404
            // gives NOT_FOUND, 412 gives PRECONDITION_FAILED, and 400 or 401 fall to OTHER.
            if (httpCode in 500..599) {
                return NetworkResult.Error(NetworkErrorCodes.SERVER_ERROR, exception)
            }
            if (httpCode == 404) {
                return NetworkResult.Error(NetworkErrorCodes.NOT_FOUND, exception)
            }
            if (httpCode == 403) {
                // This header picks the 403 category; a missing or unknown value falls through to
                // the access-restricted check below.
                val forbiddenReason = exception.response()?.headers()?.get("X-Forbidden-Reason")
                when (forbiddenReason) {
                    "device-concurrency" -> return NetworkResult.Error(
                        NetworkErrorCodes.DEVICE_CONCURRENCY, exception
                    )
                    "location" -> return NetworkResult.Error(NetworkErrorCodes.GEO_BLOCKED, exception)
                    "authentication" -> {
                        // The logout runs before the error is returned, and any exception it
                        // throws is not caught here.
                        authRepository.get().logout(false)
                        return NetworkResult.Error(
                            NetworkErrorCodes.AUTHENTICATION_REQUIRED, exception
                        )
                    }
                    "entitlement" -> {
                        // A failed profile reload is only logged, so ENTITLEMENT_REQUIRED is
                        // returned either way.
                        try {
                            userRepository.get().getProfile()
                        } catch (ex: Exception) {
                            Logger.logException(ex)
                        }
                        return NetworkResult.Error(NetworkErrorCodes.ENTITLEMENT_REQUIRED, exception)
                    }
                }

                // Only the exact value "true" means geo-blocked; any other value, or no header,
                // gives OTHER.
                val xAccessRestricted = exception.response()?.headers()?.get("x-access-restricted")
                if (xAccessRestricted == "true") {
                    return NetworkResult.Error(NetworkErrorCodes.GEO_BLOCKED, exception)
                } else {
                    return NetworkResult.Error(NetworkErrorCodes.OTHER, exception)
                }
            }
            if (httpCode == 412) {
                return NetworkResult.Error(NetworkErrorCodes.PRECONDITION_FAILED, exception)
            }
            return NetworkResult.Error(NetworkErrorCodes.OTHER, exception)
        }

        // Any other exception that reaches this point while connected gets NO_CODE.
        return NetworkResult.Error(NetworkErrorCodes.NO_CODE, exception)
    }

    fun <T : Any> success(data: T): NetworkResult<T> {
        return NetworkResult.Success(data)
    }
}
