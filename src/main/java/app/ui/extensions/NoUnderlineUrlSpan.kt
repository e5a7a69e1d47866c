package app.ui.extensions

import android.text.TextPaint
import android.text.style.URLSpan

/**
 * Url span that does not have an underline.
 */
class NoUnderlineUrlSpan(
    url: String,
): URLSpan(url) {
    override fun updateDrawState(textPaint: TextPaint) {
        // The parent sets link color and underline first; clearing the underline after it keeps
        // the color.
        super.updateDrawState(textPaint)
        textPaint.isUnderlineText = false
    }
}
