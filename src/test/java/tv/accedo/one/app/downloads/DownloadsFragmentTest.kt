/*
 * Tests the downloads screen against a running BackendGraph. The first test logs in and refreshes
 * the config, builds a download manager from the first enabled offline feature, and downloads an
 * item until it is complete. It then hosts a hand-wired DownloadsFragment in a Robolectric
 * activity and checks that the row appears and that deleting it leaves the list empty. The second
 * test calls the fragment's grouping and filtering directly on synthetic OneDownload values,
 * without any view. The graph is stopped after every test.
 */
package tv.accedo.one.app.downloads

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.api.NetworkResult
import app.navigation.NavigationListener
import app.player.PluginLoader
import app.repository.BackendGraph
import app.userdata.PreferencesDataStore
import com.farmjournalradio.my.farm.radio.R
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.app.playback.awaitMain
import tv.accedo.one.app.playback.onMain
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.DownloadManager
import tv.accedo.one.core.resource.ResourceLoader

@RunWith(RobolectricTestRunner::class)
class DownloadsFragmentTest {
    private val graph = BackendGraph()

    @After
    fun tearDown() = graph.stop()

    @Test
    fun theListShowsAStoredDownloadAndDeletesIt() {
        // The Wi-Fi-only preference is turned off so the manager does not hold the download back.
        // With the preference on and the device on mobile data, the More test shows the download
        // stays QUEUED.
        val preferences = PreferencesDataStore(graph.app).apply { putBoolean("download_over_wifi_only", false) }
        val loader = PluginLoader(
            graph.app, graph.configRepository, graph.contentRepository, graph.playbackRepository,
            preferences, Provider { System.currentTimeMillis() },
        )
        // The order matters: resources load first, then the login, then the pending config job is
        // joined before the refresh. This makes the offline feature list current. first throws if
        // no offline feature is enabled, and the cast fails if the item fetch is not a Success.
        val (manager, item) = runBlocking {
            ResourceLoader.loadResources(graph.app)
            graph.authRepository.login(mapOf("email" to JsonPrimitive("bob@example.com"), "password" to JsonPrimitive("farm-bob-1")))
            graph.configRepository.getJob()?.join()
            graph.configRepository.refreshConfig()
            val offline = graph.configRepository.getS3ConfigOrDefault().features.offline.first { it.enabled }
            loader.createDownloadManager(offline)!! to
                (graph.contentRepository.getItemById("v-drone-scouting", "item") as NetworkResult.Success<ContentItem>).data
        }
        manager.download(item)
        // The download is read on the main thread. The returned holder's value is then polled
        // until its state reaches DOWNLOADED.
        val stored = onMain { manager.getDownload(item.id) }
        awaitMain { stored.value?.state == DownloadManager.DownloadState.DOWNLOADED }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Gives the content view a NavController, so a lookup that walks up from the fragment's
        // view finds one.
        Navigation.setViewNavController(activity.findViewById(android.R.id.content), NavController(activity))
        val analytics = OneAnalytics(preferences, loader, graph.configRepository)
        // No injection component runs here, so every dependency the fragment reads is assigned by
        // hand before the fragment is attached.
        val fragment = DownloadsFragment().apply {
            arguments = Bundle()
            injected = true
            contextWrapper = android.content.ContextWrapper(activity)
            configRepository = graph.configRepository
            userDataStore = graph.userDataStore
            navigationListenerFactory = NavigationListener.NavigationListenerFactory(
                analytics, graph.authRepository, graph.configRepository, graph.userDataStore,
                graph.userRepository, Provider { graph.epgRepository },
            )
            // Always returns the same manager, so the fragment sees the download stored above.
            downloadManagerProvider = Provider { manager }
            this.analytics = analytics
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val list = fragment.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        // Waits for both counts, because the adapter can hold the item before the RecyclerView has
        // laid out a child for it.
        awaitMain { fragment.downloadsAdapter.itemCount == 1 && list.childCount == 1 }
        assertEquals(item.title, list.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())

        // Runs on the main thread. Afterwards the adapter should drain to zero, the no-result view
        // should show and the manager should no longer report the item as downloaded.
        onMain { fragment.DeleteDownloadAction(stored.value!!) }
        awaitMain { fragment.downloadsAdapter.itemCount == 0 }
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.no_result_view).visibility)
        assertEquals(false, onMain { manager.isDownloaded(item.id) })
    }

    /**
     * Builds a DOWNLOADED entry whose ContentItem comes from a map holding only the id. When show
     * is given, the map also gets the show id and the nested season and episode numbers; without a
     * show the entry acts as a movie.
     */
    private fun download(id: String, show: String? = null, season: Int = 0, episode: Int = 0) = DownloadManager.OneDownload(
        DownloadManager.OneDownload.Metadata(ContentItem(buildMap {
            put("id", id)
            if (show != null) {
                put("tvShow", mapOf("id" to show))
                put("tvShowSeason", mapOf("season" to mapOf("number" to season)))
                put("episode", mapOf("number" to episode))
            }
        })),
        DownloadManager.DownloadState.DOWNLOADED,
    )

    @Test
    fun episodesOfAShowFormOneRowAndItsListIsBySeasonAndEpisode() {
        val movie = download("movie")
        val s2e1 = download("s2e1", "show", 2, 1)
        val s1e2 = download("s1e2", "show", 1, 2)
        val s1e1 = download("s1e1", "show", 1, 1)
        val other = download("other-e1", "other", 1, 1)
        val fragment = DownloadsFragment()

        // Input order is movie, s2e1, s1e2, other, s1e1. The expected result has three entries:
        // the movie unchanged, then one collection for show holding s2e1, s1e2 and s1e1 in input
        // order, then the collection for other. Collections sit at the position where their show
        // first appears.
        val grouped = fragment.groupDownloads(listOf(movie, s2e1, s1e2, other, s1e1))
        assertEquals(3, grouped.size)
        assertEquals(movie, grouped[0])
        val show = grouped[1] as DownloadsFragment.OneDownloadCollection
        assertEquals("show" to listOf(s2e1, s1e2, s1e1), show.id to show.downloads)
        assertEquals("other", (grouped[2] as DownloadsFragment.OneDownloadCollection).id)

        // Filtering by the show id keeps only that show's episodes and drops the movie and the
        // other show. It sorts them by season, then episode, and puts a header before each season:
        // Season 1, s1e1, s1e2, Season 2, s2e1.
        val opened = fragment.filterDownloads(listOf(movie, s2e1, s1e2, other, s1e1), "show")
        assertEquals(
            listOf("Season 1", "s1e1", "s1e2", "Season 2", "s2e1"),
            opened.map { (it as? DownloadsFragment.OneDownloadHeader)?.title ?: (it as DownloadManager.OneDownload).metadata.contentItem.id },
        )
    }
}
