/*
 * Drives the download plugin end to end against the BackendGraph. For every test, setUp signs in a
 * subscribed user, refreshes the config, and has PluginLoader build the download manager from the
 * first enabled offline feature. Downloads start from the test thread, while the download LiveData
 * is read through onMain and polled with awaitMain. The tests take one item to DOWNLOADED and then
 * delete it, report a failure as the player SDK would, start a download with the backend stopped,
 * and use the download button, which first downloads and then plays.
 */
package tv.accedo.one.core.offline

import actions.ButtonActions
import app.api.NetworkResult
import app.binding.DownloadActionBinder
import app.player.PluginLoader
import app.repository.BackendGraph
import app.res.ids.toBrightcoveVideo
import app.userdata.PreferencesDataStore
import com.brightcove.player.network.DownloadStatus
import com.brightcove.player.offline.MediaDownloadable
import java.io.File
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.app.playback.awaitMain
import tv.accedo.one.app.playback.onMain
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.OneActionPlay
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.DownloadManager
import tv.accedo.one.core.plugins.interfaces.DownloadManager.DownloadState
import tv.accedo.one.core.resource.ResourceLoader

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    private val graph = BackendGraph()
    /**
     * Finished downloads are stored under this folder of the app's files directory, and the first
     * test expects exactly one file there.
     */
    private val downloadsDir = File(graph.app.filesDir, "brightcoveDownloads")

    @After
    fun tearDown() = graph.stop()

    /** Bob (subscribed) signed in, and the download plugin the config names, as AppModule loads it. */
    private fun setUp(): Pair<DownloadManager, ContentItem> = runBlocking {
        ResourceLoader.loadResources(graph.app)
        // Sign-in happens before the config refresh and before the manager is built.
        graph.authRepository.login(mapOf("email" to JsonPrimitive("bob@example.com"), "password" to JsonPrimitive("farm-bob-1")))
        graph.configRepository.getJob()?.join()
        graph.configRepository.refreshConfig()
        // The preference store is passed to PluginLoader, so this setting is written before the
        // manager exists.
        val preferences = PreferencesDataStore(graph.app).apply { putBoolean("download_over_wifi_only", false) }
        val loader = PluginLoader(
            graph.app, graph.configRepository, graph.contentRepository, graph.playbackRepository,
            preferences, Provider { System.currentTimeMillis() },
        )
        // first throws NoSuchElementException if the config enables no offline feature.
        val offline = graph.configRepository.getS3ConfigOrDefault().features.offline.first { it.enabled }
        val item = (graph.contentRepository.getItemById("v-drone-scouting", "item") as NetworkResult.Success).data
        // If createDownloadManager returns null, the test fails at the !!.
        loader.createDownloadManager(offline)!! to item
    }

    private fun downloadToTheEnd(manager: DownloadManager, item: ContentItem): DownloadManager.OneDownload {
        manager.download(item)
        // The item's LiveData is fetched on the main thread, and the wait polls it there until its
        // state is DOWNLOADED.
        val download = onMain { manager.getDownload(item.id) }
        awaitMain { download.value?.state == DownloadState.DOWNLOADED }
        return download.value!!
    }

    @Test
    fun aDownloadRunsToDownloadedAndIsDeleted() {
        val (manager, item) = setUp()
        // The LiveData is fetched before the download starts, so the same object can be watched
        // turning back to null after deletion.
        val download = onMain { manager.getDownload(item.id) }

        val recorded = downloadToTheEnd(manager, item)
        assertTrue(onMain { manager.isDownloaded(item.id) })
        // The app records the descriptor's stream for the item and the size of the stored file.
        assertTrue(recorded.metadata.videoStream.url.endsWith("/streams/v-drone-scouting/silence.wav"))
        val file = downloadsDir.listFiles()!!.single()
        // The recorded size must equal the stored file's length in bytes.
        assertEquals(file.length(), recorded.size)

        onMain { manager.deleteDownload(item.id) }
        // Deletion must both clear the item's LiveData and remove the file.
        awaitMain { download.value == null && !file.exists() }
        assertTrue(onMain { manager.getDownloads() }.value!!.isEmpty())
    }

    @Test
    fun aFailedDownloadPostsTheBannerEventForItsItem() {
        val (manager, item) = setUp()
        val stream = downloadToTheEnd(manager, item).metadata.videoStream

        // The player SDK reports the failure with its video, whose id is the content id.
        (manager as MediaDownloadable.DownloadEventListener).onDownloadFailed(
            stream.toBrightcoveVideo(item),
            DownloadStatus(DownloadStatus.STATUS_ERROR, 0L, 0L, android.R.string.unknownName),
        )
        awaitMain { manager.latestErrorEvent.value != null }
        // The error event's payload carries the id of the item whose download failed.
        assertEquals(item.id, manager.latestErrorEvent.value!!.payload.id)
    }

    @Test
    fun aDownloadWithTheBackendUnreachableEndsFailedWithItsBannerEvent() {
        val (manager, item) = setUp()
        // The manager was built while the backend was up. With the backend stopped, the download
        // ends in FAILED and posts an error event.
        graph.stop()

        manager.download(item)
        awaitMain { manager.latestErrorEvent.value != null }
        assertEquals(DownloadState.FAILED, onMain { manager.getDownload(item.id) }.value!!.state)
    }

    @Test
    fun theDownloadButtonStartsADownloadAndThenPlaysIt() {
        val (manager, item) = setUp()
        val actions = mutableListOf<OneAction>()
        val listener = object : ButtonActions.ActionListener {
            override fun handleAction(oneAction: OneAction, bindingContext: BindingContext) {
                actions.add(oneAction)
            }
        }
        // The listener collects every action the button sends, so the test can check that exactly
        // one was sent.
        val button = DownloadActionBinder(graph.app, manager, graph.userDataStore, listener, true, android.R.color.white)

        // Passing null as the current download makes the button start one. Passing the finished
        // download afterwards makes the same call send a play action for the item instead.
        button.onDownloadAction(item, null)
        val download = onMain { manager.getDownload(item.id) }
        awaitMain { download.value?.state == DownloadState.DOWNLOADED }

        button.onDownloadAction(item, download.value)
        assertEquals(item.id, (actions.single() as OneActionPlay).parameters.itemId)
    }
}
