/*
 * Inflates the given layout against the parent without attaching it, then looks up the title,
 * logo, icon and app-logo views that subclasses style in their init blocks.
 */
package garvetec

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.farmjournalradio.my.farm.radio.R
import app.extensions.ViewUtils

/**
 * Base view holder for a provider item inflated from the given layout.
 */
abstract class ProviderViewHolder(parent: ViewGroup, @LayoutRes layoutRes: Int) :
    RecyclerView.ViewHolder(ViewUtils.inflateView(parent.context, layoutRes, parent, false)) {
    // # User Interface components
    val titleText: TextView = itemView.findViewById(R.id.text_title)
    /**
     * These are nullable because findViewById returns null when a layout lacks the id, so callers
     * use safe calls.
     */
    val logoImage: ImageView? = itemView.findViewById(R.id.image_logo)
    val iconImage: ImageView? = itemView.findViewById(R.id.image_icon)
    val appLogo: ImageView? = itemView.findViewById(R.id.app_logo)
}
