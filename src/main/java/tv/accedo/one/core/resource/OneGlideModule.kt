/*
 * Configures Glide for the whole app: image URLs are fetched through an OkHttp client with its own
 * disk cache, and every request defaults to caching all data on disk with only errors logged.
 */
package tv.accedo.one.core.resource

import android.content.Context
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File
import java.io.InputStream

/**
 * An [AppGlideModule] that fetches [GlideUrl]s through OkHttp
 */
@GlideModule
class OneGlideModule : AppGlideModule() {

    /**
     * Set this before Glide initializes to make the module reuse an existing OkHttp cache instead
     * of creating its own.
     */
    companion object {
        @JvmField
        var cache : Cache? = null
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val okHttpClient = OkHttpClient.Builder()
                .apply {
                    val cacheObject = cache ?: Cache(File(context.cacheDir, "OkHttpGlide"), 262144000L)
                    cache(cacheObject)
                }
                .build()
        // Replacing the default loader sends every GlideUrl fetch, which yields an InputStream,
        // through this client.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(okHttpClient))
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Cache all
        val origOptions = RequestOptions()
        // ALL keeps both the original data and the transformed results on disk.
        val options = origOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
        builder.setDefaultRequestOptions(options)

        // Only print out error only
        builder.setLogLevel(Log.ERROR)

        super.applyOptions(context, builder)
    }
}
