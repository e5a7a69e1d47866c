/*
 * Signals a failed key path lookup, with a message and optional cause.
 */
package tk

class KeyPathException(message: String, cause: Throwable? = null) : Exception(message, cause)
