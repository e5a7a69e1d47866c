/*
 * A Cast result callback that logs the handshake status code and message and then resumes the
 * waiting coroutine with that Status.
 */
package tv.accedo.one.app.cast

import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import kotlinx.coroutines.CancellableContinuation
import logging.Logger
import kotlin.coroutines.resume

class HandshakeResultCallback<R : Result>(
    private val continuation: CancellableContinuation<Status>
) : ResultCallback<Status> {
    override fun onResult(status: Status) {
        Logger.i("Handshake status code: ${status.statusCode}, message: ${status.statusMessage}")

        // Resumes with the Status on success and failure alike, so the caller must check it.
        continuation.resume(status)
    }
}
