/*
 * Gives a read-only view of one sample: NTP time, uptime and optional round-trip time.
 */
package timesync

internal interface TimeSample {
    val ntpTimeMs: Long
    val uptimeMs: Long
    val roundTripTimeMs: Int?
}
