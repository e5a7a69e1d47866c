package app.cast

import com.google.android.gms.cast.framework.SessionManagerListener
import p7.v_2

/**
 * Session listener with empty defaults, so implementers only override the callbacks they need.
 */
interface CastSessionCallback : SessionManagerListener<v_2> {

    override fun f(session: v_2, code: Int) {}

    override fun l(session: v_2) {}

    override fun m(session: v_2, code: Int) {}

    override fun e(session: v_2, sessionId: String) {}

    override fun a(session: v_2, code: Int) {}

    override fun i(session: v_2) {}

    override fun j(session: v_2, code: Int) {}
}
