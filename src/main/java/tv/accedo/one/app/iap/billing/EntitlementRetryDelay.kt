/*
 * Waits one second after any error, then always answers true.
 */
package tv.accedo.one.app.iap.billing

import kotlinx.coroutines.delay

interface EntitlementRetryDelay {
    suspend operator fun invoke(e: Throwable): Boolean {
        // Fixed delay between retries
        delay(1_000L)
        return true
    }
}
