/*
 * Helpers for Robolectric tests whose paused main looper must be driven by hand. awaitMain polls a
 * condition between looper idles. onMain starts a suspend block on the main dispatcher and waits
 * with awaitMain until its deferred completes.
 */
package tv.accedo.one.app.playback

import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds (work on Dispatchers.Main and other threads goes on meanwhile). */
fun awaitMain(timeoutMs: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** Runs [block] on Dispatchers.Main, as the app's callers do, and waits for its result. */
@Suppress("OPT_IN_USAGE")
fun <T> onMain(block: suspend () -> T): T {
    val result = GlobalScope.async(Dispatchers.Main) { block() }
    // The block runs only while the looper is idled, so this wait is also what runs it.
    awaitMain { result.isCompleted }
    return result.getCompleted()
}
