package tv.accedo.one.core.resource

import app.network.await
import okhttp3.Request
import java.io.File

/**
 * Prefetch a resource located at the [url] and store it at the [file]
 */
internal suspend fun prefetchResource(url: String, file: File) {
    // Writes the body only for a successful response that is not 304, so a failed fetch leaves any
    // existing file untouched.
    httpClient.newCall(Request.Builder().url(url).build()).await().use { fetched ->
        fetched.takeIf { it.isSuccessful && it.code != 304 }
        ?.let { response ->
            response.body
                ?.byteStream()
                // Skip writing when the response came from cache and the file is already there
                ?.takeIf { response.cacheResponse == null || !file.exists() }
                ?.use { inputStream ->
                    file.outputStream().use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
        }
    }
}
