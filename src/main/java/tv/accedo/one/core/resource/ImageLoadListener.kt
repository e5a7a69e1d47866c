/*
 * Reacts to a Glide load by switching view visibility and running the matching callback: failure
 * hides the placeholder and success shows the image.
 */
package tv.accedo.one.core.resource

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Used to indicate the progress of an image load
 */
class ImageLoadListener(private val placeholder: ImageView, private val onFailure : () -> Unit,private val image: ImageView, private val onSuccess: () -> Unit) :
    RequestListener<Any> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Any>,
        isFirstResource: Boolean
    ): Boolean {
        placeholder.visibility = View.GONE
        onFailure()
        // Returning true marks the failure as handled, so Glide does not apply its error drawable
        // to the target.
        return true
    }

    override fun onResourceReady(
        resource: Any,
        model: Any,
        target: Target<Any>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        image.visibility = View.VISIBLE
        onSuccess()
        // Returning false lets Glide still set the resource on the target.
        return false
    }
}
