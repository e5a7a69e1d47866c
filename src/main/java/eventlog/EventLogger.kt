/*
 * Implementations receive each SyncEvent through one call and decide how it is written.
 */
package eventlog

import sync.SyncEvent

/**
 * Receives the sync client's events for logging.
 */
interface EventLogger {
    fun log(event: SyncEvent)
}
