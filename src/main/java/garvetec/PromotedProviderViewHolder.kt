package garvetec

import android.view.ViewGroup
import com.farmjournalradio.my.farm.radio.R
import app.ui.style.clipToRoundedOutline
import app.ui.style.getViewHolderColor
import app.ui.style.getViewHolderColorAlpha
import app.ui.style.setRippleColor
import tv.accedo.one.core.resource.ResourceLoader

/**
 * View holder for a promoted provider item.
 */
class PromotedProviderViewHolder(parent: ViewGroup) : ProviderViewHolder(parent, R.layout.authentication_tve_integrated_providers_item_promoted) {
    // # Internals
    init {
        // Container background color
        itemView.setBackgroundColor(getViewHolderColor(R.color.tveFeaturedBackground))

        // Clip to rounded outline
        itemView.clipToRoundedOutline(
            radius = parent.context.resources.getDimensionPixelSize(R.dimen.authentication_tve_mvpd_corner_radius)
        )

        // Ripple color
        itemView.setRippleColor(R.color.pageParagraphForeground, 0.2f)

        // Title text color
        titleText.setTextColor(getViewHolderColorAlpha(R.color.pageParagraphForeground, 0.9f))

        // App logo
        appLogo?.let {
            // Skipped when the promoted layout has no app_logo view, since findViewById then left
            // appLogo null.
            ResourceLoader.loadImage(it, ResourceLoader.AppImage.APP_LOGO)
        }
    }
}
