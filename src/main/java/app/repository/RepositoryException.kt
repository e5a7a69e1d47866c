/*
 * Checked exception that wraps an optional cause, which defaults to none.
 */
package app.repository

class RepositoryException(reason: Throwable? = null) : Exception(reason)
