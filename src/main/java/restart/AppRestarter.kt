/*
 * Takes the activity component of this package's launch intent and wraps it in a task-clearing
 * restart intent; the caller starts it.
 */
package restart

import android.content.Context
import android.content.Intent

/**
 * Builds the intent that starts the app afresh: its launcher activity on a new, cleared task.
 */
object AppRestarter {
    fun createRestartIntent(context: Context): Intent =
        Intent.makeRestartActivityTask(context.packageManager.getLaunchIntentForPackage(context.packageName)?.component)
}
