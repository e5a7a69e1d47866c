/*
 * Bridges RemoteMediaClient callbacks into a suspended coroutine: it resumes with true once a
 * media session exists on a connected or connecting session, or throws with the media error's
 * reason. It unregisters itself before resuming so later callbacks do not resume the continuation
 * again.
 */
package tv.accedo.one.app.cast

import com.google.android.gms.cast.MediaError
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CastSessionCallback(
    private val session: CastSession,
    private val client: RemoteMediaClient,
    private val continuation: CancellableContinuation<Boolean>
) : RemoteMediaClient.Callback() {
    override fun onMediaError(error: MediaError) {
        client.unregisterCallback(this)
        continuation.resumeWithException(Throwable(error.reason))
    }

    override fun onStatusUpdated() {
        // && binds tighter than ||, so this waits while the session is neither connected nor
        // connecting, or while the client has no media session yet.
        if (!session.isConnected && !session.isConnecting || !client.hasMediaSession()) {
            return
        }

        client.unregisterCallback(this)
        continuation.resume(true)
    }
}
