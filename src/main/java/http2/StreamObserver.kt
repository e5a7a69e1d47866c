/*
 * Defines callbacks for the events of one HTTP/2 stream, identified by id: request headers,
 * response headers, data and resets. NONE is a shared implementation that accepts every event and
 * does nothing with it.
 */
package http2

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

interface StreamObserver {
    fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean
    fun onHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean
    /**
     * Receives the source positioned at this frame's data together with its byteCount.
     */
    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean
    fun onReset(streamId: Int, errorCode: ErrorCode)

    companion object {
        // Returns true for every callback and skips the incoming data.
        @JvmField
        val NONE: StreamObserver = object : StreamObserver {
            override fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean {
                return true
            }

            override fun onHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean {
                return true
            }

            override fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean {
                // Consumes the bytes even though they are ignored, so the source moves past this
                // frame's data.
                source.skip(byteCount.toLong())
                return true
            }

            override fun onReset(streamId: Int, errorCode: ErrorCode) {
            }
        }
    }
}
