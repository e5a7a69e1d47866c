/*
 * Converts the downloads screen's two optional arguments to and from a Bundle under the keys "id"
 * and "title"; toBundle and fromBundle must use the same keys.
 */
package app.downloads

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the downloads screen: with an [id], the downloads of that collection (a TV show)
 * under [title]; without, every download.
 */
class DownloadsFragmentArgs(
    val id: String? = null,
    val title: String? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("id", this.id)
        result.putString("title", this.title)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DownloadsFragmentArgs {
            // A key absent from the bundle reads back as null, which selects the every-download
            // case.
            bundle.classLoader = DownloadsFragmentArgs::class.java.classLoader
            return DownloadsFragmentArgs(bundle.getString("id"), bundle.getString("title"))
        }
    }
}
