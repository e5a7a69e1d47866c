/*
 * Lets a SyncEvent log itself through a given EventLogger.
 */
package retry

import eventlog.EventLogger
import sync.SyncEvent

fun SyncEvent.log(logger: EventLogger) = logger.log(this)
