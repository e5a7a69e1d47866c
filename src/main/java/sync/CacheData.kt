package sync

import timesync.SyncResult

/**
 * The persisted state of the sync client: the last successful sync.
 */
data class CacheData(val syncResult: SyncResult.Success)
