/*
 * Wraps a cancellable continuation and delegates every member to it except the two resume methods.
 * Those methods share one flag, so whichever is called first reaches the wrapped continuation.
 */
package app.extensions

import kotlinx.coroutines.CancellableContinuation

// Passes on only the first resume; later ones are ignored
open class ResumeOnceContinuation<T>(private val continuation: CancellableContinuation<T>) :
    CancellableContinuation<T> by continuation {

    /**
     * Set before forwarding and checked by both resume overrides.
     */
    private var resumed = false

    override fun resume(value: T, onCancellation: ((Throwable) -> Unit)?) {
        if (!resumed) {
            resumed = true
            continuation.resume(value, onCancellation)
        }
    }

    override fun resumeWith(result: Result<T>) {
        if (!resumed) {
            resumed = true
            continuation.resumeWith(result)
        }
    }
}
