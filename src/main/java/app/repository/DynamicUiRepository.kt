/*
 * Fetches a page description from PageService for the device's platform and wraps either the
 * response or the failure in a NetworkResult through NetworkResponseHandler. getPageWithRetry
 * repeats the request after a delay, but only when it fails with a socket timeout. getPage tries
 * once. Neither method throws request failures to the caller; both return them as results.
 */
package app.repository

import android.app.Application
import app.api.NetworkResponseHandler
import app.api.NetworkResult
import app.api.PageService
import app.extensions.ViewUtils
import logging.Logger
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen
import tv.accedo.one.core.model.components.complex.PageResponse
import java.net.SocketTimeoutException

class DynamicUiRepository(
    private val application: Application,
    private val responseHandler: NetworkResponseHandler,
    private val dynamicUiService: PageService,
) {

    /* Get a page, We'll wait 'waitingMillisBeforeRetry' and try 'retryAttempt' before failing */
    suspend fun getPageWithRetry(
        id: String,
        retryAttempt: Int,
        waitingMillisBeforeRetry: Long = 1000L
    ): NetworkResult<PageResponse> {
        return flow {
            val platform = ViewUtils.getPlatform(application)
            val response = dynamicUiService.getPage(id, platform)
            emit(responseHandler.success(response))
        }.retryWhen { cause, attempt ->
            val exception = cause as? Exception ?: Exception(cause)
            // The attempt count starts at 0 on the first failure, so a retryAttempt of 3 allows up
            // to 4 requests in all; any other error fails at once.
            if (cause is SocketTimeoutException && attempt < retryAttempt) {
                Logger.warn("Page loading (id=$id) has failed on attempt #$attempt due socket timeout, waiting and retry.")
                delay(waitingMillisBeforeRetry)
                true
            } else {
                // Emitting the failure here gives the flow its final value, so first() returns it
                // instead of throwing.
                emit(responseHandler.handleException(exception))
                false
            }
        }.first()
    }

    /* Get the requested page to be displayed */
    suspend fun getPage(id: String): NetworkResult<PageResponse> {
        return try {
            responseHandler.success(
                dynamicUiService.getPage(
                    id,
                    ViewUtils.getPlatform(application)
                )
            )
        } catch (e: Exception) {
            // Any exception is logged and turned into a failure result, with no retry.
            Logger.error(e)
            responseHandler.handleException(e)
        }
    }
}
