package app.ui.extensions

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

/**
 * Make the text of a SpannableString not underlined.
 */
class NoUnderlineStyle : CharacterStyle(), UpdateAppearance {
    /**
     * Only the underline flag is cleared, so color and other paint settings stay as set by other
     * spans.
     */
    override fun updateDrawState(tp: TextPaint) {
        tp.isUnderlineText = false
    }
}
