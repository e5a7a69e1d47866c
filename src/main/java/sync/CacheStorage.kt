package sync

import kotlinx.coroutines.flow.Flow

/**
 * CacheStorage is the storage layer that the sync client uses to store and restore persistent
 * state.
 */
interface CacheStorage {
    /**
     * Retrieve cache from storage. If there's no valid cache available, it should emit null.
     */
    val cache: Flow<CacheData?>

    /**
     * Save cache to storage
     */
    suspend fun saveCache(cache: CacheData)
}
