/*
 * Shows or hides the system bars through the window's insets controller. One pending Runnable,
 * posted on the decor view, hides them. Every setActive call first removes that Runnable, so a
 * later explicit show or hide is never undone by an older timeout. As a result, each resetTimeout
 * restarts the countdown: with the 3000 ms default, two calls made 2 s apart hide the bars 5 s
 * after the first call.
 */
package videoplayer

import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * The player window's system bars: shown while the window is active (the viewer interacts), hidden
 * (immersive) otherwise. resetTimeout() shows them and hides them again after the controls' hide
 * timeout.
 */
class PlaybackWindow(private val window: Window) {
    private val insetsController = WindowCompat.getInsetsController(window, window.decorView).apply {
        // While the bars are hidden, a swipe from the screen edge shows them only for a short
        // time.
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
    private val deactivate = Runnable { setActive(false) }
    private var timeoutMs = DEFAULT_TIMEOUT_MS

    fun setActive(active: Boolean) {
        window.decorView.removeCallbacks(deactivate)
        if (active) {
            insetsController.show(WindowInsetsCompat.Type.systemBars())
        } else {
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    /**
     * Affects only the delays posted by later resetTimeout calls; a countdown already running
     * keeps its old delay.
     */
    fun setTimeout(timeoutMs: Long) {
        this.timeoutMs = timeoutMs
    }

    fun resetTimeout() {
        setActive(true)
        window.decorView.postDelayed(deactivate, timeoutMs)
    }

    private companion object {
        const val DEFAULT_TIMEOUT_MS = 3000L
    }
}
