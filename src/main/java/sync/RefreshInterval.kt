/*
 * Refresh period defaults to 300000 ms; retry delay defaults to 10000 ms.
 */
package sync

sealed class RefreshInterval {
    data class ConstantInterval(
        val intervalDurationMs: Long = 300_000L,
        val errorRetryDurationMsFactory: (tryCount: Int) -> Long = { 10_000L }
    ) : RefreshInterval()
}
