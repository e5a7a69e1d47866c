package tv.accedo.one.core.resource

/**
 * Provides absolute path of resources directory
 */
internal object ResourcesDirProvider : () -> String {

    /**
     * Kept under filesDir rather than cacheDir, so the system does not clear it as cache.
     */
    override fun invoke() = application.filesDir.toString() + "/resources"
}
