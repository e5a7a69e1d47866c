/*
 * Stand-in for the outside SDK's tracker (package tracking), which no registry here serves: a plain
 * tracker that is started with the application context and sends nothing anywhere.
 */
package tracking

import android.content.Context

object Tracker {
    /** Context given to [initialize], null before it ran. */
    var context: Context? = null
        private set

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }
}
