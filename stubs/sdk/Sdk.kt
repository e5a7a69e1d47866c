/*
 * Stand-in for the outside SDK's entry point (package sdk), which no registry here serves: a plain
 * start-up that keeps the application context and settings it is given, and does no other work.
 */
package sdk

import android.content.Context
import sdkconfig.InitConfig

/** Settings of the last [initialize], null before it ran. */
var initConfig: InitConfig? = null
    private set

/** Application context given to the last [initialize]. */
var appContext: Context? = null
    private set

fun initialize(context: Context, config: InitConfig) {
    appContext = context.applicationContext
    initConfig = config
}
