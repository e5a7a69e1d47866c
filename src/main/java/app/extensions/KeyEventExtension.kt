/*
 * Classifies key events for seeking: forward means fast-forward, D-pad right or R2; rewind means
 * rewind, D-pad left or L2; seek is either.
 */
package app.extensions

import android.view.KeyEvent

fun KeyEvent.isForwardKey(): Boolean {
    return keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_BUTTON_R2
}

fun KeyEvent.isRewindKey(): Boolean {
    return keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_BUTTON_L2
}

fun KeyEvent.isSeekKey(): Boolean {
    return this.isForwardKey() || this.isRewindKey()
}
