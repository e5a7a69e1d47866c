/*
 * Exception for repository failures that optionally carries an underlying throwable as its cause.
 */
package app.repository

class RepositoryFailure(
    reason: Throwable? = null,
) : Exception(reason)
