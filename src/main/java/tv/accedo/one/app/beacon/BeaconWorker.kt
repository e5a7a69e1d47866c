/*
 * Uploads stored beacons to the analytics endpoint named in the app config. A run first drops
 * beacons older than maxEventAgeMillis. It then loops: read up to maxEventsInBatch recent beacons,
 * send them, and delete them only after a successful response, until none remain. Any upload error
 * ends the run and returns a retry or failure decision to WorkManager. enqueue is the entry point;
 * it schedules a single unique run that needs a network.
 */
package tv.accedo.one.app.beacon

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.api.NetworkResult
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import logging.Logger
import app.repository.BeaconRepository
import app.repository.ConfigRepository
import app.repository.PlaybackRepository
import tv.accedo.one.core.model.config.FeatureConfig

/**
 * Background task processing the events: read the next batch of [Beacon]s and upload 'em
 */
class BeaconWorker(appContext: Context, workerParams: WorkerParameters)
    : CoroutineWorker(appContext, workerParams) {

    /**
     * Lateinit fields must be injected before doWork runs, or accessing them throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var beaconRepository: BeaconRepository

    @Inject
    lateinit var playbackRepository: PlaybackRepository

    /**
     * Read once per worker instance, so a config refresh during a run is not seen.
     */
    private val eventBatch: FeatureConfig.Analytics.EventBatch by lazy {
        configRepository.getConfigOrDefault().featureConfig.analytics.eventBatch
    }

    override suspend fun doWork(): Result {
        if (eventBatch.endpoint.isBlank()) {
            Logger.warn("BeaconUrl is empty, so beacons can't be uploaded")
            // Returning success stops WorkManager from retrying when no endpoint is configured.
            return Result.success()
        }

        beaconRepository.removeExpiredBeacons(eventBatch.maxEventAgeMillis)

        val result = uploadBeaconsInBatches()

        return when {
            result -> Result.success()
            // runAttemptCount starts at 0, so runs 0 to 4 ask for a retry and the sixth run
            // reports failure.
            runAttemptCount < 5 -> Result.retry()
            else -> Result.failure()
        }
    }

    /**
     * Activate the worker - Start uploading the messages (if network available)
     */
    companion object {
        /**
         * Runs only on a connected network. With linear backoff, each retry waits 10 s longer than
         * the previous one: 10 s, 20 s, 30 s.
         */
        private fun createUploadRequest(): OneTimeWorkRequest =
            OneTimeWorkRequestBuilder<BeaconWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS)
                .build()

        fun enqueue(context: Context) {
            Logger.debug("enqueue()")
            // KEEP ignores this request while work named "updateBeacons" is already pending or
            // running.
            WorkManager.getInstance(context)
                .enqueueUniqueWork("updateBeacons", ExistingWorkPolicy.KEEP, createUploadRequest())
        }
    }

    /**
     * Suspend / blocking operation - Attempt to upload all messages in batches of [EventBatch.maxEventsInBatch]
     * As long as batches remain, it calls itself to continue.
     * returns: Boolean - 'true' if all messages were uploaded successfully
     */
    private suspend fun uploadBeaconsInBatches(): Boolean {
        Logger.debug("uploadBeaconsInBatches()")
        val nextBatch = beaconRepository.getRecentBeacons(eventBatch.maxEventsInBatch)

        if (nextBatch.isEmpty()) {
            Logger.debug("No more beacons, update finished")
            return true
        }

        when (val result = playbackRepository.updatePlaybackProgressBatch(eventBatch.endpoint, nextBatch)) {
            is NetworkResult.Error -> {
                Logger.error(result.reason, "Beacon upload error.")
                // The failed batch stays stored for the next run, while batches sent earlier are
                // already deleted.
                return false
            }
            is NetworkResult.Success -> {
            }
        }

        // Because deletion happens only after success, a crash between sending and deleting
        // resends the batch.
        beaconRepository.deleteBeacons(nextBatch)

        // As long as there is a batch, call itself
        return uploadBeaconsInBatches()
    }
}
