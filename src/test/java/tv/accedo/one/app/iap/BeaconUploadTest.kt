/*
 * Tests the beacon queue from three angles: the worker uploads a queued beacon and removes it,
 * stored beacons survive a slow reload, and a beacon updated during an upload is kept. Each test
 * builds a BeaconRepository over a SecureFileStorage named "beaconTest" on a BackendGraph, and
 * that graph is stopped after every test. The worker test builds the worker through the Hilt
 * worker factory, injects its repositories by hand and calls doWork directly. It then checks the
 * stub server, the local queue and the progress the backend hands back.
 */
package tv.accedo.one.app.iap

import android.content.Context
import androidx.hilt.work.WorkerAssistedFactory
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.api.NetworkResult
import app.repository.BackendGraph
import app.repository.BeaconRepository
import app.secure.CacheStore
import app.secure.SecureFileStorage
import app.secure.get
import beacon.BeaconWorkerFactory
import beacon.BeaconWorkerMembersInjector
import java.util.UUID
import java.util.concurrent.Executors
import javax.inject.Provider
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.app.beacon.BeaconWorker
import tv.accedo.one.core.model.content.BeaconEvent

@RunWith(RobolectricTestRunner::class)
class BeaconUploadTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own graph.
     */
    private val graph = BackendGraph()

    @After
    fun tearDown() = graph.stop()

    @Test
    fun aQueuedBeaconIsUploadedByTheWorkerAndDropped() = runBlocking {
        // Waits for any config load already running before refreshing, so the two don't overlap.
        graph.configRepository.getJob()?.join()
        graph.configRepository.refreshConfig()
        graph.authRepository.login(mapOf("email" to JsonPrimitive("alice@example.com"), "password" to JsonPrimitive("farm-alice-1")))
        val beacons = BeaconRepository(graph.userDataStore, SecureFileStorage(graph.app, "beaconTest"))
        // This progress of 30 is read back as 30 seconds in the descriptor at the end of the test.
        beacons.updateBeacon(mapOf("objectId" to "v-corn-harvest", "progress" to 30))

        // The worker factory as the app's component registers it: worker by class name, members injected.
        val factory = WorkerFactoryModule_ProvideFactoryFactory.provideFactory(
            mapOf(BeaconWorker::class.java.name to Provider<WorkerAssistedFactory<out ListenableWorker>> {
                // Builds the worker and then injects its repositories. The worker gets this test's
                // beacons instance, so it drains the same queue the test filled.
                WorkerAssistedFactory { context, params ->
                    BeaconWorkerFactory.create(context, params).also {
                        BeaconWorkerMembersInjector.injectConfigRepository(it, graph.configRepository)
                        BeaconWorkerMembersInjector.injectBeaconRepository(it, beacons)
                        BeaconWorkerMembersInjector.injectPlaybackRepository(it, graph.playbackRepository)
                    }
                }
            }),
        )
        // This one thread serves as both the background executor and the base of the task
        // executor.
        val executor = Executors.newSingleThreadExecutor()
        // Run attempt and generation are zero, with no input data or tags. Both updaters return
        // futures that never complete.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor, WorkManagerTaskExecutor(executor), factory,
            object : ProgressUpdater {
                override fun updateProgress(context: Context, id: UUID, data: Data) = SettableFuture.create<Void>()
            },
            object : ForegroundUpdater {
                override fun setForegroundAsync(context: Context, id: UUID, info: ForegroundInfo) = SettableFuture.create<Void>()
            },
        )
        // The cast holds because the factory maps this class name to BeaconWorker.
        val worker = factory.createWorker(graph.app, BeaconWorker::class.java.name, params) as BeaconWorker

        // The work runs inline on this thread, without going through WorkManager.
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        // Exactly one beacon reached the server, and afterwards none is left locally.
        assertEquals(1, graph.server.beaconCount())
        assertEquals(0, beacons.getRecentBeacons(10).size)
        // The backend keeps the progress: the item's next descriptor resumes there.
        val descriptor = graph.playbackRepository.getPlaybackDescriptor(graph.server.baseUrl() + "playback/v-corn-harvest")
        assertEquals(30, (descriptor as NetworkResult.Success).data.watched.progress.seconds)
    }

    @Test
    fun beaconsStoredBeforeAStartAreKeptWhenANewOneComesBeforeTheyLoad() = runBlocking {
        // This uses the same store name as the repository below, so both read and write the same
        // stored beacons.
        val files = SecureFileStorage(graph.app, "beaconTest")
        BeaconRepository(graph.userDataStore, files).updateBeacon(mapOf("objectId" to "v-corn-harvest"))
        // After a new start the stored beacons load slowly, and a beacon is queued at once.
        val slowStart = object : CacheStore by files {
            override suspend fun contains(key: String) = delay(300).let { files.contains(key) }
        }
        BeaconRepository(graph.userDataStore, slowStart).updateBeacon(mapOf("objectId" to "v-soil"))

        // Both keys are present only if the new beacon was merged with the stored one instead of
        // replacing it.
        assertEquals(setOf("v-corn-harvest", "v-soil"), files.get<Map<String, BeaconEvent>>("beacons").keys)
    }

    @Test
    fun aBeaconQueuedWhileItsItemsLastOneUploadsIsKeptToBeSent() = runBlocking {
        val beacons = BeaconRepository(graph.userDataStore, SecureFileStorage(graph.app, "beaconTest"))
        beacons.updateBeacon(mapOf("objectId" to "v-corn-harvest", "progress" to 30))
        // Takes a snapshot the way an upload would. The update to 60 comes after the snapshot and
        // before the delete.
        val uploaded = beacons.getRecentBeacons(10)
        beacons.updateBeacon(mapOf("objectId" to "v-corn-harvest", "progress" to 60))
        beacons.deleteBeacons(uploaded)

        // Deleting the snapshot must leave the newer event for the same objectId, and single()
        // also checks that only one remains.
        assertEquals(60, beacons.getRecentBeacons(10).single().payload["progress"])
    }
}
