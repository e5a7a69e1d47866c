package app.undelivered

/**
 * Thrown when an undelivered element handler fails; wraps what the handler threw.
 */
class UndeliveredElementException(message: String, cause: Throwable) : RuntimeException(message, cause)
