package app.text

import okio.Buffer
import java.io.EOFException

/**
 * Returns true if the first 16 code points of this buffer (reading at most 64 bytes)
 * contain no ISO control characters other than whitespace.
 */
fun Buffer.isProbablyUtf8(): Boolean {
    return try {
        val prefix = Buffer()
        // The check reads at most 64 bytes, so a large buffer costs no more to test than a small
        // one.
        val byteCount = minOf(size, 64L)
        // Works on a copy so the original buffer keeps its bytes and read position.
        copyTo(prefix, 0, byteCount)
        for (i in 0 until 16) {
            if (prefix.exhausted()) {
                // A buffer holding fewer than 16 code points is judged only on what it has; an
                // empty buffer returns true.
                break
            }
            val codePoint = prefix.readUtf8CodePoint()
            // Tabs and newlines are control characters that often appear in text, so whitespace is
            // allowed.
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
        true
    } catch (e: EOFException) {
        // The 64-byte cut can split a multi-byte character, and that also counts as not text.
        false // Truncated UTF-8 sequence.
    }
}
