/*
 * Bridges the Appstore licensing callback into a coroutine by resuming the suspended caller's
 * continuation with the response's request status.
 */
package tv.accedo.one.app.bootstrap

import com.amazon.device.drm.LicensingListener
import com.amazon.device.drm.model.LicenseResponse
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import logging.Logger

internal class LicenseListener(
    private val continuation: CancellableContinuation<LicenseResponse.RequestStatus>
) : LicensingListener {
    override fun onLicenseCommandResponse(response: LicenseResponse) {
        Logger.info("Appstore license response: $response")
        continuation.resume(response.requestStatus)
    }
}
