/*
 * Returns an unstarted text/plain ACTION_SEND intent carrying the message as EXTRA_TEXT, with no
 * target app set.
 */
package share

import android.content.Intent

/** Builds the intent that shares a text message with another app. */
object ShareIntentFactory {
    fun createShareIntent(message: String): Intent =
        Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, message)
}
