/*
 * Holds the API base URL and a path hash that resolve inserts after it. Until setup or forceSetup
 * stores a hash, every URL passes through unchanged.
 */
package api

import android.content.Context
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.config.Bootstrap

/**
 * The API base URL and its service variation: the base URL is the system property
 * [BASE_URL_PROPERTY] when set (a local or test server), else the template resolved against the
 * "app" binding; the bootstrap answer (or a forced variation) then adds its path hash to every call
 * under the base URL.
 */
class ApiConfig(
    context: Context,
    shortAppId: String,
    defaultAppId: String,
    private val forcedServiceVariation: String,
    private val baseUrlTemplate: String,
) {
    /**
     * Written by setup or forceSetup and read by resolve, possibly on other threads; being
     * volatile makes the latest write visible there.
     */
    @Volatile
    private var pathHash: String? = null

    val baseUrl: String by lazy {
        val url = System.getProperty(BASE_URL_PROPERTY) ?: DefaultBindingElement.evaluate(baseUrlTemplate, baseUrlTemplate)
        // The URL is computed once on first use, so the system property must be set before then.
        // The trailing slash keeps the base, the hash and the path separated.
        if (url.endsWith("/")) url else "$url/"
    }

    /** The absolute bootstrap URL. */
    fun getServiceVariation(): String = baseUrl + "bootstrap"

    fun isForced(): Boolean = forcedServiceVariation.isNotEmpty()

    fun forceSetup() {
        pathHash = forcedServiceVariation
    }

    fun setup(bootstrap: Bootstrap) {
        pathHash = bootstrap.pathHash.takeIf { it.isNotEmpty() }
    }

    /** Puts the service variation's path hash after the base URL of an API call. */
    fun resolve(url: String): String {
        val hash = pathHash ?: return url
        if (!url.startsWith(baseUrl) || url.startsWith("$baseUrl$hash/")) return url
        // Example: with base B/ and hash h1, B/user/profile becomes B/h1/user/profile.
        // B/h1/user/profile and URLs outside B/ come back as they are, so a second pass never adds
        // h1 twice.
        return "$baseUrl$hash/" + url.removePrefix(baseUrl)
    }

    companion object {
        const val BASE_URL_PROPERTY = "app.baseUrl"
    }
}
