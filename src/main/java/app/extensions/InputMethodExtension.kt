package app.extensions

import android.content.Context
import android.provider.Settings
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun InputMethodManager.getCurrentInputMethodInfo(context: Context): InputMethodInfo? {
    val id = Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.DEFAULT_INPUT_METHOD
    )
    // Returns null when the default input method is not among the enabled ones.
    return enabledInputMethodList.firstOrNull { info ->
        info.id == id
    }
}

/**
 * Returns a coroutine that executes the provided callback when the keyboard enters fullscreen mode.
 */
fun InputMethodManager.whenKeyboardEnterFullscreen(
    lifecycleCoroutineScope: LifecycleCoroutineScope,
    callback: () -> Unit
): Job = lifecycleCoroutineScope.launch {
    // Polls every 10 ms; the loop stops only when the mode changes or the lifecycle scope is
    // cancelled.
    while (!isFullscreenMode) delay(10)
    callback()
}

/**
 * Returns a coroutine that executes the provided callback when the keyboard exits fullscreen mode.
 */
fun InputMethodManager.whenKeyboardExitFullscreen(
    lifecycleCoroutineScope: LifecycleCoroutineScope,
    callback: () -> Unit
): Job = lifecycleCoroutineScope.launch {
    // Same 10 ms polling as above; callback runs only once, on the first exit seen.
    while (isFullscreenMode) delay(10)
    callback()
}
