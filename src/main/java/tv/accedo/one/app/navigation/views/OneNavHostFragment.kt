package tv.accedo.one.app.navigation.views

import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.NavigationRes
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment

/**
 * Simplified version of [NavHostFragment] that supports initialization with a start destination ID.
 */
open class OneNavHostFragment : NavHostFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument reads as 0, which means "not set"; with no graph id nothing is
        // inflated and the graph is left to the base class.
        val navGraphId = arguments?.getInt(KEY_GRAPH_ID) ?: 0
        val startDestinationId = arguments?.getInt(KEY_START_DESTINATION_ID) ?: 0
        val startDestinationArgs = arguments?.getBundle(KEY_START_DESTINATION_ARGS)
        if (navGraphId != 0) {
            val graph = navController.navInflater.inflate(navGraphId)
            // Zero keeps the start destination declared in the graph resource.
            if (startDestinationId != 0) {
                graph.setStartDestination(startDestinationId)
            }
            // The args are delivered to the start destination; null is allowed.
            navController.setGraph(graph, startDestinationArgs)
        }
    }

    override fun onDestroyView() {
        // The tab hosts share one container, whose controller the first host torn down clears;
        // one left without it gets this host's own, so the base class finds and clears it.
        val container = activity?.findViewById<View>(id)
        if (container?.getTag(androidx.navigation.R.id.nav_controller_view_tag) == null) container?.let { Navigation.setViewNavController(it, navController) }
        super.onDestroyView()
    }

    companion object {

        private const val KEY_GRAPH_ID = "tv.accedo.one:graphId"
        private const val KEY_START_DESTINATION_ID = "tv.accedo.one:startDestinationId"
        private const val KEY_START_DESTINATION_ARGS =
            "tv.accedo.one:startDestinationArgs"

        /**
         * Create a NavHostFragment instance with a navigation graph reference id as well as the navigation start destination
         */
        @JvmStatic
        fun newInstance(
                @NavigationRes graphId: Int,
                @IdRes startDestinationId: Int,
                startDestinationArgs: Bundle?
        ): OneNavHostFragment {
            val result = OneNavHostFragment()

            // Arguments go in a Bundle so they survive fragment recreation and are read back in
            // onCreate.
            val b = Bundle()
            b.putInt(KEY_GRAPH_ID, graphId)
            b.putInt(KEY_START_DESTINATION_ID, startDestinationId)
            b.putBundle(KEY_START_DESTINATION_ARGS, startDestinationArgs)
            result.arguments = b
            return result
        }
    }
}
