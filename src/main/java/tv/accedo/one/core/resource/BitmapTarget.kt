/*
 * Bridges a Glide bitmap load into a suspending caller: the target resumes the given continuation
 * with the bitmap once Glide delivers it.
 */
package tv.accedo.one.core.resource

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * A [CustomTarget] that transfers the loaded bitmap through a [CancellableContinuation]
 */
internal class BitmapTarget(private val continuation: CancellableContinuation<Bitmap>) : CustomTarget<Bitmap>() {
    /**
     * Left empty, so clearing the load neither resumes nor cancels the continuation.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        continuation.resume(resource)
    }
}
