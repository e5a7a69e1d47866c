/*
 * Compares two bundles key by key. Nested bundles recurse, strings honour ignoreCase, and other
 * values use equals, so arrays match only as the same instance.
 */
package app.ui.extensions

import android.os.Bundle

fun Bundle.bundlesEqual(other: Bundle, ignoreCase: Boolean): Boolean {
    if (size() != other.size()) return false
    if (!this.keySet().containsAll(other.keySet())) return false
    return this.keySet().all { key ->
        when (val thisItem = get(key)) {
            is Bundle -> if (other[key] is Bundle) thisItem.bundlesEqual(other[key] as Bundle, ignoreCase) else false
            is String -> if (other[key] is String) thisItem.equals(other[key] as String, ignoreCase) else false
            else -> thisItem == other[key]
        }
    }
}
