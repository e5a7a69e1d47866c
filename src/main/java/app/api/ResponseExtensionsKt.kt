/*
 * getOrThrow returns Success data or throws NetworkException; getContentItem casts an Error's
 * subject, or gives null.
 */
package app.api

import tv.accedo.one.core.model.content.ContentItem

fun <T> NetworkResult<T>.getOrThrow(): T = when (this)  {
    is NetworkResult.Error -> throw NetworkException(code, reason)
    is NetworkResult.Success -> data
}

fun NetworkResult.Error<*>.getContentItem(): ContentItem? {
    return subject as? ContentItem
}
