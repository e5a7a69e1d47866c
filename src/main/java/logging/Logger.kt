/*
 * Timber tree used directly as the app's logging facade. Its named methods map onto Tree's d, i, w
 * and e, which format the message and then call log. log hands the result back to Timber's planted
 * trees and passes the caller's tag along first. Timber.tag sets a tag for the next call only,
 * which is why it comes right before Timber.log.
 */
package logging

import timber.log.Timber

/**
 * The app's logger. Every call is handed to the trees planted in [Timber]; with none planted
 * nothing is written.
 */
object Logger : Timber.Tree() {

    /** The same logger, for callers that reach it as `Logger.instance`, `main` or `sink`. */
    val instance: Logger get() = this
    val main: Logger get() = this
    val sink: Logger get() = this

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (tag != null) Timber.tag(tag)
        Timber.log(priority, t, message)
    }

    fun debug(message: String, vararg args: Any?) = d(message, *args)

    fun info(message: String, vararg args: Any?) = i(message, *args)

    fun warn(message: String) = w(message)

    fun warn(t: Throwable?, message: String) = w(t, message)

    fun warning(message: String) = w(message)

    fun error(message: String) = e(message)

    fun error(t: Throwable?) = e(t)

    fun error(t: Throwable?, message: String) = e(t, message)

    fun error(message: String, t: Throwable?) = e(t, message)

    fun log(message: String) = d(message)

    fun log(t: Throwable) = d(t)

    fun exception(t: Throwable?) = e(t)

    /**
     * With message null, Timber logs only the stack trace of t; with both null, nothing is logged.
     */
    fun logException(t: Throwable?, message: String? = null) = e(t, message)

    fun logExceptionWithMessage(t: Throwable?, message: String) = e(t, message)

    fun logError(message: String) = e(message)

    fun logError(t: Throwable?, message: String) = e(t, message)

    fun logWarning(message: String) = w(message)

    fun logMessage(message: String) = i(message)

    fun logInfo(message: String) = i(message)

    fun logDebug(message: String) = d(message)
}
