package app.bundle

import android.os.Bundle
import logging.Logger

/**
 * Places a generically typed value into the bundle under the given key.
 *
 * @param key The key under which the value should be stored in the bundle.
 * @param value The value to store in the bundle. Supported types are [String], [Int], and [Boolean].
 *              Other types are logged and not stored.
 */
fun Bundle.putValue(key: String, value: Any?) {
    // A null value matches no branch, so it is logged and skipped like other unsupported types.
    when (value) {
        is String -> putString(key, value)
        is Int -> putInt(key, value)
        is Boolean -> putBoolean(key, value)
        else -> Logger.warn("Unsupported bundle.put() type: $value, ignoring.")
    }
}
