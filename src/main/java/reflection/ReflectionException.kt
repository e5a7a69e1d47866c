/*
 * Wraps an IllegalAccessException as a checked exception that keeps it as the cause.
 */
package reflection

class ReflectionException(cause: IllegalAccessException) : Exception(cause)
