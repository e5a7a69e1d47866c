package app.extensions

/**
 * Accepts a value and does nothing with it.
 */
object NoOpSink {
    /**
     * Any value, including null, is accepted and ignored.
     */
    @JvmStatic
    fun accept(value: Any?) {
    }
}

/**
 * Drops the value of an expression that is used as a statement.
 */
fun Any?.ignoreResult() = NoOpSink.accept(this)
