package sync

/**
 * @param systemTime time at which the event was created.
 */
sealed class SyncEvent(val systemTime: Long = System.currentTimeMillis()) {
    /**
     * Events without payload are plain classes, so every instance is unequal to every other.
     */
    class InitialEvent : SyncEvent()

    class IdleEvent : SyncEvent()

    class ReadyEvent : SyncEvent()

    internal class StartedEvent : SyncEvent()

    internal class StoppedEvent : SyncEvent()

    internal class PausedEvent : SyncEvent()

    internal class ResumedEvent : SyncEvent()

    internal class ClosedEvent : SyncEvent()

    /**
     * Data class for a TimeSource sync request.
     * @param timeSource reference to TimeSource instance that emitted this event.
     */
    internal data class TSSyncRequest(
        val timeSource: TimeSource
    ) : SyncEvent()

    /**
     * Data class for a TimeSource sync success.
     * @param timeSourceId ID of the timesource
     */
    internal data class TSSyncSuccess(
        val timeSourceId: String
    ) : SyncEvent()

    /**
     * Data class for a TimeSource sync error.
     * @param timeSource timesource instance that emitted the failure
     */
    internal data class TSSyncFailure(
        val timeSource: TimeSource,
        val error: Throwable
    ) : SyncEvent()

    /**
     * Event emitted when new cache is saved.
     * @param cache data instance that has been saved.
     */
    internal data class CacheSaved(
        val cache: CacheData
    ) : SyncEvent()

    /**
     * Event emitted when data has been restored from cache.
     * @param cache restored data
     */
    internal data class CacheRestored(
        val cache: CacheData
    ) : SyncEvent()

    /**
     * The systemTime field is outside data class equality, so two failures with equal errors
     * compare equal.
     */
    internal data class SchedulerSetupFailure(
        val error: Throwable
    ) : SyncEvent()
}
