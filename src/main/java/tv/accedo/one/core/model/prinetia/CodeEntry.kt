/*
 * Holds a second-screen sign-in code with its expiry, and works out that expiry in epoch
 * milliseconds each time it is read.
 */
package tv.accedo.one.core.model.prinetia

import kotlinx.serialization.Serializable

/**
 * The code that the user enters on the second screen, valid until expiresAt (ISO-8601).
 */
@Serializable
data class CodeEntry(
    val code: String = "",
    val expiresAt: String = "",
) {
    /**
     * expiresAt in epoch milliseconds; 0 when it does not parse, so the code counts as expired.
     */
    val expiresAtTimestamp: Long
        get() = try {
            java.time.Instant.parse(expiresAt).toEpochMilli()
        } catch (e: Exception) {
            // This also covers an empty expiresAt, which is the default.
            0L
        }
}
