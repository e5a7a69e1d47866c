/*
 * Suspend retry with exponential backoff, plus a channel send that never throws.
 */
package retry

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay

suspend fun <T> retryIO(
    times: Int = Int.MAX_VALUE,
    initialDelay: Long = 100,
    maxDelay: Long = 2000,
    factor: Double = 2.0,
    block: suspend () -> T
): T {
    require(times > 0)

    var currentDelay = initialDelay
    // Errors from the first times-1 tries are swallowed, and only the last try's error reaches the
    // caller. With the defaults, delays run 100, 200, 400, 800 and 1600, then stay at 2000.
    repeat(times - 1) {
        try {
            return block()
        } catch (e: Throwable) {
            // Ignore
        }
        delay(currentDelay)
        currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
    }
    return block()
}

fun <V : Any> SendChannel<in V>.emitCatching(value: V) {
    // Both a failed send and any exception are dropped.
    runCatching {
        trySend(value)
    }
}
