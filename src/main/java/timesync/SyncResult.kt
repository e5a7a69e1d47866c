/*
 * Holds a time sync outcome: NTP time with its uptime reference and round trip, or an error.
 */
package timesync

sealed class SyncResult {
    data class Success(val ntpTimeMs: Long, val uptimeReferenceMs: Long, val roundTripTimeMs: Long) : SyncResult()
    data class Failure(val error: Throwable?, val errorMsg: String) : SyncResult()
}
