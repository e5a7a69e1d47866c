/*
 * Parses hex colour strings into ARGB ints, returning 0 for empty or unparseable input, and
 * formats ints back as eight-digit hex.
 */
package app.extensions

import android.graphics.Color
import androidx.core.graphics.ColorUtils

fun String.parseColorOrZero(): Int {
    if (isEmpty()) return 0

    return try {
        return Color.parseColor(normalizeHexColor())
    } catch (_: IllegalArgumentException) {
        0
    }
}
fun Int.isLightColor(): Boolean {
    return ColorUtils.calculateLuminance(this) > 0.5
}
fun String.normalizeHexColor(): String {
    // A nine-character "#RRGGBBAA" string is moved to "#AARRGGBB", so "#11223344" becomes
    // "#44112233".
    return if (contains('#') && length == 9) {
        "#${substring(7, 9)}${substring(1, 7)}"
    } else {
        this
    }
}
fun Int.colorToHex(): String {
    return String.format("#%08X", 0xFFFFFFFF and toLong())
}
