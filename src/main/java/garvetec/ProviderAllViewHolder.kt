package garvetec

import android.content.res.ColorStateList
import android.view.ViewGroup
import com.farmjournalradio.my.farm.radio.R
import app.ui.style.getViewHolderColorAlpha
import app.ui.style.setRippleColor

/**
 * View holder for the "all providers" item.
 */
class ProviderAllViewHolder(parent: ViewGroup) :
    ProviderViewHolder(parent, R.layout.authentication_tve_integrated_providers_item_all) {
    // # Internals
    init {
        // Ripple color
        itemView.setRippleColor(R.color.pageParagraphForeground, 0.2f)

        // Title text color
        titleText.setTextColor(getViewHolderColorAlpha(R.color.pageParagraphForeground, 0.9f))

        // Icon color
        iconImage?.imageTintList = ColorStateList.valueOf(getViewHolderColorAlpha(R.color.pageParagraphForeground, 0.5f))
    }
}
