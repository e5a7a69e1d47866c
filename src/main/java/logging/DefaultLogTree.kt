package logging

import timber.log.Timber

/**
 * Writes every message to logcat, tagged with the calling class.
 */
class DefaultLogTree : Timber.DebugTree()
