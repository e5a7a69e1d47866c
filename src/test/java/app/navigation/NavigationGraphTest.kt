/*
 * Inflates the app's navigation graph without a NavHost and checks its shape: the start
 * destination, the presence of each shell screen, the page destination's fragment class, and that
 * the page's default arguments match an empty PageFragmentArgs. The inflater needs a navigator for
 * every kind of node the XML uses. The provider is therefore given graph, fragment and dialog
 * navigators before inflation; if one were missing, inflating a node of that kind would fail.
 */
package app.navigation

import androidx.navigation.NavInflater
import androidx.navigation.NavigatorProvider
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.fragment.app.FragmentManager
import app.pageargs.PageFragmentArgs
import com.farmjournalradio.my.farm.radio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import androidx.fragment.app.FragmentActivity

@RunWith(RobolectricTestRunner::class)
class NavigationGraphTest {

    /** The menu hosts' graph holds every destination the app navigates to, starting at the page. */
    @Test
    fun graphHoldsTheShellDestinationsAndPageArguments() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragments: FragmentManager = activity.supportFragmentManager
        val provider = NavigatorProvider().apply {
            addNavigator(NavGraphNavigator(this))
            // The content view id serves as the container because the test only inflates the graph
            // and never navigates.
            addNavigator(FragmentNavigator(activity, fragments, android.R.id.content))
            addNavigator(DialogFragmentNavigator(activity, fragments))
        }
        val graph = NavInflater(activity, provider).inflate(R.navigation.navigation)

        assertEquals(R.id.pageFragment, graph.startDestinationId)
        listOf(
            R.id.searchFragment, R.id.downloadsFragment, R.id.IAPFragment, R.id.moreFragment,
            R.id.legalTermsAndConditions, R.id.userAssetsFragment, R.id.epgFragment,
            R.id.epgDetailsFragment, R.id.programListFragment,
        ).forEach { assertNotNull(activity.resources.getResourceName(it), graph.findNode(it)) }
        val page = graph.findNode(R.id.pageFragment) as FragmentNavigator.Destination
        // The class name is compared as a string, so moving or renaming the page fragment class
        // breaks this check.
        assertEquals("tv.accedo.one.app.page.PageFragment", page.className)
        // The page's defaults read back as empty page args, as PageFragmentArgs gives them.
        val defaults = page.addInDefaultArgs(null)!!
        assertEquals(PageFragmentArgs(), PageFragmentArgs.fromBundle(defaults))
    }
}
