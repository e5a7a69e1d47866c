/*
 * Stores the query in a Bundle under "query"; a round trip through toBundle and fromBundle gives
 * an equal object.
 */
package search

import android.os.Bundle
import androidx.navigation.NavArgs

/** Navigation argument of the search screen: the query it opens with. */
data class SearchFragmentArgs(
    val query: String = "",
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply { putString("query", query) }

    companion object {
        /**
         * A missing or null entry yields the empty default.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): SearchFragmentArgs =
            SearchFragmentArgs(bundle.getString("query") ?: "")
    }
}
