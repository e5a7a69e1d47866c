package tv.accedo.one.core.resource

import android.app.Application
import android.graphics.Bitmap
import android.widget.ImageView
import app.extensions.getDrawableResId
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.File

/** The application the resource helpers of this package work in; set by [ResourceLoader.loadResources]. */
internal lateinit var application: Application

/** The client resources are fetched with. */
internal val httpClient by lazy { HttpClientProvider() }

/** Where the resource stored under [path] lives in the resources directory. */
internal fun cacheFile(path: String) = File(ResourcesDirProvider(), path)

/**
 * Loads the app's images: its own art, remote images and images prefetched for offline use.
 */
object ResourceLoader {

    /** The app's own images, each a drawable named after it. */
    enum class AppImage(val drawableName: String) {
        APP_LOGO("app_logo")
    }

    /** Called once at start: remembers the application and makes the resources directory. */
    fun loadResources(application: Application) {
        tv.accedo.one.core.resource.application = application
        File(ResourcesDirProvider()).mkdirs()
    }

    fun loadImage(view: ImageView, image: AppImage) {
        view.setImageResource(view.context.getDrawableResId(image.drawableName))
    }

    fun loadAppImage(view: ImageView, image: AppImage) = loadImage(view, image)

    /** [source] is a prefetched resource's id when one is stored under it, else an image URL. */
    fun loadImage(view: ImageView, source: String) {
        val file = cacheFile(source)
        Glide.with(view).load(if (file.isFile) file else source).into(view)
    }

    suspend fun loadBitmap(url: String, width: Int, height: Int): Bitmap = withContext(Dispatchers.Main) {
        suspendCancellableCoroutine { continuation ->
            Glide.with(application).asBitmap().load(url).override(width, height).into(BitmapTarget(continuation))
        }
    }

    /** Stores the resource at [url] under [id] for offline use and returns its file. */
    suspend fun prefetch(id: String, url: String): File = withContext(Dispatchers.IO) {
        cacheFile(id).also { prefetchResource(url, it) }
    }

    suspend fun deletePrefetchedResource(id: String) = withContext(Dispatchers.IO) {
        tv.accedo.one.core.resource.deletePrefetchedResource(id)
    }
}
