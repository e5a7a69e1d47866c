package theme

import com.farmjournalradio.my.farm.radio.R

/**
 * Theme drawables the views take their touch feedback from.
 */
object ColorAttrs {
    /** A ripple; its colour is set per view. */
    val selectableItemBackground = R.drawable.selectable_item_background
}
