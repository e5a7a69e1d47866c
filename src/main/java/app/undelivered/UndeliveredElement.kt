package app.undelivered

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException

/**
 * Returns a handler that makes crash-proof [onUndeliveredElement] calls for [element].
 */
@InternalCoroutinesApi
public fun <E> bindUndeliveredHandler(
    onUndeliveredElement: ((E) -> Unit),
    element: E,
    context: CoroutineContext
): (Throwable) -> Unit =
    { handleUndeliveredHandlerException(onUndeliveredElement, element, context) }


/**
 * Calls [onUndeliveredElement] and reports any exception it throws via [handleCoroutineException]
 * instead of rethrowing it.
 */
@InternalCoroutinesApi
internal fun <E> handleUndeliveredHandlerException(
    onUndeliveredElement: (E) -> Unit,
    element: E,
    context: CoroutineContext,
) {
    // Any exception thrown by the handler comes back as a value here, so this function never
    // propagates it to the caller.
    val exception = onUndeliveredElement.callUndeliveredElementCatching(element)
    if(exception != null) {
        // The failure is reported through the context's exception handling rather than rethrown,
        // so the caller's own work keeps going.
        handleCoroutineException(context, exception)
    }
}

/**
 * Calls this function with a given [element] and catches any exception it throws.
 * If [undeliveredElementException] is null or already has the thrown exception as its cause,
 * a new [UndeliveredElementException] wrapping it is returned; otherwise the thrown exception is
 * added to the [suppressed][java.lang.Throwable.addSuppressed] exceptions of
 * [undeliveredElementException], which is returned.
 * Returns [undeliveredElementException] if nothing was thrown.
 */
internal fun <E> ((E) -> Unit).callUndeliveredElementCatching(element: E, undeliveredElementException: UndeliveredElementException? = null): UndeliveredElementException? {
    // Only the handler call is guarded; the decision below about wrapping or suppressing applies
    // just to what it throws.
    try {
        invoke(element)
    } catch (e: Throwable) {
        // undelivered element handler threw exception
        if (undeliveredElementException == null || undeliveredElementException.cause === e)
            // The identity check stops the same throwable from being added as a suppressed
            // exception of the wrapper that already holds it as its cause.
            return UndeliveredElementException("Exception in undelivered element handler for $element", e)
        else
            undeliveredElementException.addSuppressed(e)
    }
    // Reached on success or after adding a suppressed exception; it is null only when no exception
    // was passed in and none was thrown.
    return undeliveredElementException
}
