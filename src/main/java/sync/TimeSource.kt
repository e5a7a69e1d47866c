package sync

import timesync.SyncResult

/**
 * Interface for retrieving sync results
 */
interface TimeSource {
    /**
     * Read without suspending, unlike currentTimeMillis.
     */
    val syncResult: SyncResult

    /**
     * Retrieve epoch time in millisecond
     *
     * @return Long : epoch time in millisecond
     */
    suspend fun currentTimeMillis(): Long
}
