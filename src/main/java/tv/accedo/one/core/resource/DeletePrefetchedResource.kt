package tv.accedo.one.core.resource

/**
 * Remove the pre-fetched resource located at the given [path]
 */
suspend fun deletePrefetchedResource(path: String) = cacheFile(path).run { delete() }
