/*
 * Re-validates store purchases whose order IDs are still recorded as pending for the logged-in
 * user, retrying with growing delays until each one is confirmed. The service exits early unless a
 * user is logged in and both an enabled IAP config and an IAP plugin exist. The work runs in a
 * coroutine on the IO dispatcher. It fetches purchases from the plugin, then validates each
 * pending one with the billing repository, acknowledges it and clears its pending ID. When every
 * purchase succeeds it sends a local success broadcast. Otherwise it restarts itself through
 * start, passing the next delay in the intent extra.
 */
package tv.accedo.one.app.iap

import app.iap.BaseIapValidationService
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.api.getOrThrow
import app.extensions.ViewUtils
import app.extensions.findEnabledIap
import app.repository.BillingRepository
import app.repository.ConfigRepository
import app.repository.UserRepository
import app.userdata.BillingDataStore
import app.userdata.UserDataStore
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import tv.accedo.one.core.datastore.AuthState
import tv.accedo.one.core.plugins.interfaces.IapPlugin

/**
 * Action that IAPValidationServiceBroadcastReceiver listens for; it is sent only when every
 * purchase found in a run was validated.
 */
const val BROADCAST_VALIDATION_SUCCESSFUL = "BROADCAST_VALIDATION_SUCCESSFUL"
/**
 * Intent extra holding the delay, in milliseconds, that a run waits before fetching purchases.
 */
private const val EXTRA_BACKOFF = "extra_backoff"
private const val INITIAL_BACKOFF_MILLIS = 10000L
/**
 * Ceiling for that delay, so repeated failures settle into retries at this fixed interval.
 */
private const val MAX_BACKOFF_MILLIS = 300000L

@AndroidEntryPoint
class IAPValidationService : BaseIapValidationService("IAPValidationService") {
    companion object {
        /**
         * A backoff of 0 makes the run start at once; each restart receives the delay computed by
         * the previous run.
         */
        public fun start(context: Context, backoff: Long = 0L) {
            Logger.d("IAPValidationService.start()")
            context.startService(Intent(context, IAPValidationService::class.java).putExtra(EXTRA_BACKOFF, backoff))
        }
    }

    @Inject
    lateinit var billingDataStore: BillingDataStore

    @Inject
    lateinit var userDataStore: UserDataStore

    @Inject
    lateinit var billingRepository: BillingRepository

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var configRepository: ConfigRepository

    /**
     * The plugin is lazy and nullable: it is resolved only after the login check, and a null
     * result means IAP is unavailable, which ends the run.
     */
    @Inject
    lateinit var iapPlugin: dagger.Lazy<IapPlugin?>

    override fun onHandleIntent(intent: Intent?) {
        Logger.d("Started IAP background validation service.")

        // Pending order IDs are stored per user, so with no logged-in user there is nothing to
        // check.
        if (userDataStore.authState != AuthState.LOGGED_IN) {
            Logger.d("No user is logged in, finishing.")
            stopSelf()
            return
        }

        val enabledIap = configRepository.getS3ConfigOrDefault().findEnabledIap()
        val iapClient = iapPlugin.get()

        if (enabledIap == null || iapClient == null) {
            Logger.d("IAP feature not enabled. Finishing.")
            stopSelf()
            return
        }

        val self = this
        // onHandleIntent returns right away while this coroutine keeps running, so the early exits
        // and the normal end below call stopSelf themselves; self keeps the service reference for
        // the broadcast and restart.
        GlobalScope.launch(Dispatchers.IO) {
            // Example: a first run reads 0, skips the delay and passes 10000 on; a run that read
            // 10000 waits 10 s and passes 20000; from 290000 onward the value stays at 300000.
            val lastBackoffMillis = intent?.extras?.getLong(EXTRA_BACKOFF) ?: 0L
            // The next retry waits longer, up to MAX_BACKOFF_MILLIS
            val nextBackoffMillis = min(lastBackoffMillis+ INITIAL_BACKOFF_MILLIS, MAX_BACKOFF_MILLIS)
            if (lastBackoffMillis > 0L) {
                delay(lastBackoffMillis)
            }
            val user = userDataStore.user

            val subscriptions = try {
                iapClient.getPurchases()
            } catch (ex: Exception) {
                Logger.e(ex, "Failed to get past purchases from store.")
                stopSelf()
                return@launch
            }
            // Only purchases that are still pending for this user and have isAcknowledged equal to
            // false are retried; any other purchase in the store list is ignored.
            val pendingOrdersIds = billingDataStore.getPendingOrderIds(user.userId)
            val unvalidatedSubscriptions = subscriptions.filter {
                pendingOrdersIds.contains(it.orderId) && it.isAcknowledged == false
            }
            val validatedSubscriptions = HashSet<String>()

            if (unvalidatedSubscriptions.isEmpty()) {
                Logger.d("Nothing to validate, finishing.")
                stopSelf()
                return@launch
            }

            // A failure on one purchase is logged and skipped, so the rest are still tried; the
            // pending ID is removed and the order counted as validated only after both validation
            // and acknowledgement succeed.
            unvalidatedSubscriptions.forEach {
                try {
                    Logger.d("Found unvalidated purchase with orderId ${it.orderId}. Trying to validate again.")
                    billingRepository.validatePurchase(it).getOrThrow()
                    iapClient.acknowledgePurchase(it)
                    billingDataStore.removePendingOrderId(user.userId, it.orderId)
                    validatedSubscriptions.add(it.orderId)
                    Logger.d("Successfully validated purchase with orderId ${it.orderId}. Deleting from pendingOrderId-s.")
                } catch (e: Exception) {
                    Logger.w("Failed to validate purchase with orderId ${it.orderId}. Retrying on in ${nextBackoffMillis} milliseconds.")
                }
            }

            // The profile is requested after the attempts, however many of them succeeded.
            userRepository.getProfile()

            // Any order missing from validatedSubscriptions means this run did not finish, which
            // selects the retry branch instead of the success broadcast.
            val notValidatedSubscription = unvalidatedSubscriptions.firstOrNull { !validatedSubscriptions.contains(it.orderId) }

            if (notValidatedSubscription == null) {
                LocalBroadcastManager.getInstance(self).sendBroadcast(Intent(BROADCAST_VALIDATION_SUCCESSFUL))
            } else {
                // From Android O on, starting a service while the app is in the background is
                // restricted, so in that case this run schedules no retry.
                val canStart = Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ViewUtils.isAppInForeground(self)

                if (canStart) start(self, nextBackoffMillis) else Logger.d("Service not restarted due app is in the background.")
            }

            stopSelf()
        }
    }
}
