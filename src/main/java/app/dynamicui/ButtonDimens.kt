/*
 * Holds dimension resource ids, not pixel values; each must still be resolved through Resources
 * before use as a size.
 */
package app.dynamicui

import com.farmjournalradio.my.farm.radio.R

/** The dimensions page buttons are laid out with. */
object ButtonDimens {
    val buttonHeight = R.dimen.page_button_height
    val iconSize = R.dimen.page_button_icon_size
    val padding = R.dimen.page_button_padding
    val paddingIcon = R.dimen.page_button_padding_icon
    val paddingVertical = R.dimen.page_button_padding_vertical
}
