/*
 * Runs the search suggestion content provider under Robolectric against the repositories of a
 * BackendGraph and checks the titles and deep links it returns. SearchTestApp is the test
 * application, and its generatedComponent hands back whatever repositories object the test's init
 * block assigns, so that assignment has to happen before any query reaches the provider. The init
 * block also waits for a running config job and refreshes the config before the tests query. Every
 * query goes through titles, which walks the cursor and checks each row's intent data as it goes.
 */
package tv.accedo.one.app.search

import android.app.Application
import android.app.SearchManager
import android.net.Uri
import app.repository.BackendGraph
import com.farmjournalradio.my.farm.radio.R
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Hands the provider's entry point the repositories joined to the stand-in backend. */
class SearchTestApp : Application(), GeneratedComponentManager<Any> {
    /**
     * lateinit: reading it before the test's init block assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var repositories: SearchProvider.RepositoryProvider
    override fun generatedComponent(): Any = repositories
}

@RunWith(RobolectricTestRunner::class)
@Config(application = SearchTestApp::class)
class SearchProviderTest {
    private val graph = BackendGraph()
    private val provider = Robolectric.setupContentProvider(SearchProvider::class.java)
    /**
     * The authority comes from the same string resource the app uses, and the path is the standard
     * suggestion query path, so the request is matched as a search suggestion query.
     */
    private val uri = Uri.parse("content://" + graph.app.getString(R.string.search_content_provider) + "/" + SearchManager.SUGGEST_URI_PATH_QUERY)

    init {
        (graph.app as SearchTestApp).repositories = object : SearchProvider.RepositoryProvider, GeneratedComponent {
            override fun getConfigRepository() = graph.configRepository
            override fun getContentRepository() = graph.contentRepository
        }
        runBlocking {
            // The safe call skips the wait when getJob returns null; otherwise the refresh starts
            // only after that job has finished.
            graph.configRepository.getJob()?.join()
            graph.configRepository.refreshConfig()
        }
    }

    @After
    fun tearDown() = graph.stop()

    /**
     * The search term is passed in selectionArgs, not in the uri. A null cursor fails the test at
     * the !!, and use closes the cursor afterwards.
     */
    private fun titles(query: String): List<String> = provider.query(uri, null, null, arrayOf(query), null)!!.use { cursor ->
        val column = cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)
        val intent = cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)
        // generateSequence ends at the first null, which comes when moveToNext returns false. Each
        // row's intent data must parse to the app's deep-link scheme and contain a details path.
        generateSequence { if (cursor.moveToNext()) cursor.getString(column).also {
            assertEquals(graph.app.getString(R.string.deeplink_appscheme), Uri.parse(cursor.getString(intent)).scheme)
            assertTrue(cursor.getString(intent).contains("details/"))
        } else null }.toList()
    }

    @Test
    fun suggestionsForAQueryAndNoneForAMiss() {
        // "cattle" must give exactly one title, while "harvest" only has to include both titles,
        // so extra matches pass. A miss gives an empty cursor rather than null.
        assertEquals(listOf("Cattle Market Report"), titles("cattle"))
        assertTrue(titles("harvest").containsAll(listOf("Bringing in the Corn Harvest", "Harvest Diaries")))
        assertEquals(emptyList<String>(), titles("no such programme anywhere"))
    }
}
