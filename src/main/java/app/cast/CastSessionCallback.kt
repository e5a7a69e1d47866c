/*
 * Gives seven of the Cast session callbacks bodies that do nothing and leaves onSessionStarted and
 * onSessionResumed abstract, so every implementer must still supply those two.
 */
package app.cast

import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.CastSession

/**
 * Session listener with empty defaults, so implementers only override the callbacks they need.
 */
interface CastSessionCallback : SessionManagerListener<CastSession> {

    override fun onSessionEnded(session: CastSession, code: Int) {}

    override fun onSessionEnding(session: CastSession) {}

    /**
     * Failure codes are ignored unless an implementer overrides these callbacks.
     */
    override fun onSessionResumeFailed(session: CastSession, code: Int) {}

    override fun onSessionResuming(session: CastSession, sessionId: String) {}

    override fun onSessionStartFailed(session: CastSession, code: Int) {}

    override fun onSessionStarting(session: CastSession) {}

    override fun onSessionSuspended(session: CastSession, code: Int) {}
}
