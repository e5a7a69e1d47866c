/*
 * Loads images for the app's views through Glide and keeps a resources directory of prefetched
 * files. String sources are first looked up in that directory by id and otherwise loaded as URLs.
 * loadResources must run first, since it records the Application that loadBitmap ties its requests
 * to and creates the directory; reading application before then throws. Prefetching and deletion
 * run on the IO dispatcher, and bitmap loading runs on the main thread.
 */
package tv.accedo.one.core.resource

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.widget.ImageView
import app.extensions.getDrawableResId
import app.extensions.parseColorOrZero
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import tv.accedo.one.core.model.components.GradientDirection
import tv.accedo.one.core.model.components.ImageGradient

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
        // Written fully qualified because the parameter of the same name shadows the package-level
        // property.
        tv.accedo.one.core.resource.application = application
        // mkdirs leaves an existing directory and its files in place, so a second call keeps
        // earlier prefetches.
        File(ResourcesDirProvider()).mkdirs()
    }

    fun loadImage(view: ImageView, image: AppImage) {
        view.setImageResource(view.context.getDrawableResId(image.drawableName))
    }

    fun loadAppImage(view: ImageView, image: AppImage) = loadImage(view, image)

    /** Loads the image at [url] into [view], then calls [done] or, when it fails, [error]. */
    fun loadImage(view: ImageView, url: String, crossFade: Boolean = false, done: () -> Unit = {}, error: () -> Unit = {}) {
        // Glide.with(view) binds the request to the view's lifecycle, and a later load into the
        // same view replaces this one.
        Glide.with(view).load(url)
            .transition(if (crossFade) DrawableTransitionOptions.withCrossFade() else DrawableTransitionOptions())
            .listener(object : RequestListener<Drawable> {
                // Returning false lets Glide still apply its usual handling to the view; the
                // callback only adds a side effect.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean) =
                    false.also { error() }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean) =
                    false.also { done() }
            }).into(view)
    }

    /** [source] is a prefetched resource's id when one is stored under it, else an image URL. */
    fun loadImage(view: ImageView, source: String) {
        val file = cacheFile(source)
        // A stored file wins over the network: an id with a prefetched file loads offline, and any
        // other string is handed to Glide as a URL.
        Glide.with(view).load(if (file.isFile) file else source).into(view)
    }

    /**
     * Loads [source] showing [placeHolder] until it arrives (cross-fading in unless
     * [removeTransitionEffect]), at the view's measured size if [calculateSizeWithAspectRatio], and
     * draws [gradients] over the image.
     */
    fun loadImage(
        view: ImageView,
        source: String,
        gradients: List<ImageGradient>,
        removeTransitionEffect: Boolean,
        placeHolder: Drawable?,
        calculateSizeWithAspectRatio: Boolean,
    ) {
        // Assigned even when there are no gradients, so a reused view drops the overlay of its
        // previous image.
        view.foreground = gradients.takeIf { it.isNotEmpty() }
            ?.let { list -> LayerDrawable(list.map { gradientDrawable(it) }.toTypedArray()) }
        val file = cacheFile(source)
        var request = Glide.with(view).load(if (file.isFile) file else source).placeholder(placeHolder)
        if (!removeTransitionEffect) request = request.transition(DrawableTransitionOptions.withCrossFade())
        // Before layout the measured size is 0, so the override is skipped and Glide sizes the
        // image for the view itself.
        if (calculateSizeWithAspectRatio && view.measuredWidth > 0 && view.measuredHeight > 0) {
            request = request.override(view.measuredWidth, view.measuredHeight)
        }
        request.into(view)
    }

    /** A fade from the gradient's colour at the side it names to transparent over its size (a fraction of the view). */
    private fun gradientDrawable(gradient: ImageGradient) = GradientDrawable().apply {
        orientation = when (gradient.direction) {
            GradientDirection.UP -> GradientDrawable.Orientation.TOP_BOTTOM
            GradientDirection.DOWN -> GradientDrawable.Orientation.BOTTOM_TOP
            GradientDirection.LEFT -> GradientDrawable.Orientation.LEFT_RIGHT
            GradientDirection.RIGHT -> GradientDrawable.Orientation.RIGHT_LEFT
        }
        // Stops run 0, size, 1: with size 0.3 the colour sits at the edge and is fully transparent
        // from 30% onward. Clamping to 0.01..1 keeps the stops in order, and a colour that fails
        // to parse gives 0, which is transparent, so no fade shows.
        setColors(
            intArrayOf(gradient.color.parseColorOrZero(), Color.TRANSPARENT, Color.TRANSPARENT),
            floatArrayOf(0f, gradient.size.coerceIn(0.01f, 1f), 1f)
        )
    }

    // Switches to the main thread because Glide's into(target) must be called there. The request
    // is scoped to the Application rather than a screen, and the coroutine stays suspended until
    // BitmapTarget completes the continuation.
    suspend fun loadBitmap(url: String, width: Int, height: Int): Bitmap = withContext(Dispatchers.Main) {
        suspendCancellableCoroutine { continuation ->
            Glide.with(application).asBitmap().load(url).override(width, height).into(BitmapTarget(continuation))
        }
    }

    /** Stores the resource at [url] under [id] for offline use and returns its file, or null when the fetch fails and no file is there. */
    suspend fun prefetch(id: String, url: String): File? = withContext(Dispatchers.IO) {
        // An IOException is swallowed, and the result is then whatever file an earlier prefetch
        // left, so a failed refresh still serves the old copy; it is null when there is no copy.
        cacheFile(id).takeIf { file -> try { prefetchResource(url, file); file.isFile } catch (e: IOException) { file.isFile } }
    }

    suspend fun deletePrefetchedResource(id: String) = withContext(Dispatchers.IO) {
        // Qualified so it calls the package-level function instead of recursing into this member.
        tv.accedo.one.core.resource.deletePrefetchedResource(id)
    }
}
