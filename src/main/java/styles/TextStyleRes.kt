/*
 * Each property is an Int style resource id, resolved only when a view applies it; the object
 * keeps no state.
 */
package styles

import com.farmjournalradio.my.farm.radio.R

/**
 * The text appearance of each text class the backend names.
 */
object TextStyleRes {
    /**
     * Read-only vals, so these mappings cannot change at run time.
     */
    val title = R.style.textclass_title
    val title1 = R.style.textclass_title_1
    val title2 = R.style.textclass_title_2
    val title3 = R.style.textclass_title_3
    val headline = R.style.textclass_headline
    val subtitle = R.style.textclass_subtitle
    val body = R.style.textclass_body
    val callout = R.style.textclass_callout
    val footnote = R.style.textclass_footnote
    val caption1 = R.style.textclass_caption_1
    val caption2 = R.style.textclass_caption_2
}
