package tv.accedo.one.app.playback.features

import android.content.Context
import android.view.KeyEvent
import android.widget.Toast
import app.debug.DebugFlags
import logging.Logger

/**
 * Class responsible for the `KeyPressToaster` debug feature.
 * It initialises the necessary logic and state for the feature to work.
 */
internal class KeyPressToaster(private val context: Context) {

    /**
     * The [Toast] used to show the key pressed message.
     */
    private var toast: Toast? = null

    /**
     * Feature flag that checks if debug mode is activated or not.
     */
    private val isDebugEnabled get() = DebugFlags.showPlayerKeyEvents

    fun logKeyEvent(keyEvent: KeyEvent) {
        if (!isDebugEnabled || keyEvent.action != KeyEvent.ACTION_DOWN) return
        val keyCode = KeyEvent.keyCodeToString(keyEvent.keyCode)
        // Cancels the previous toast so fast key presses do not queue up.
        toast?.cancel()
        toast = Toast.makeText(context, keyCode, Toast.LENGTH_SHORT).apply { show() }
        // Logged as well as shown, since a short toast can vanish before it is read.
        Logger.log("Key pressed: $keyCode")
    }

}
