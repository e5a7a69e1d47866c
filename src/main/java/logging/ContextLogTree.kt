/*
 * Timber tree whose isLoggable lets only WARN and above through. It logs under the package name
 * cut to its last 23 characters, the logcat tag limit on older Android, so a 30-character name
 * loses its first 7.
 */
package logging

import android.content.Context
import android.util.Log
import timber.log.Timber

/**
 * Writes warnings and errors to logcat a second time under the application's package name, so the
 * app's problems can be filtered by one tag.
 */
class ContextLogTree(context: Context) : Timber.Tree() {

    private val appTag = context.packageName.takeLast(MAX_TAG_LENGTH)

    override fun isLoggable(tag: String?, priority: Int) = priority >= Log.WARN

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // The caller's tag moves into the text, so tag Player with message stalled prints Player:
        // stalled.
        Log.println(priority, appTag, if (tag != null) "$tag: $message" else message)
    }

    private companion object {
        const val MAX_TAG_LENGTH = 23
    }
}
