/*
 * Extension functions for ImageView that load and tint drawables, round the view's corners and
 * attach a click handler that opens a URL. Tinting comes in two forms: a color filter on a mutated
 * copy of the drawable, or a tint list on a wrapped drawable. Lookup by drawable name and
 * dp-to-pixel conversion feed into these.
 */
package app.extensions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import timber.log.Timber
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.S3Config

/**
 * Returns the tinted drawable, or null if the resource resolves to nothing. When the resource is
 * missing, it returns the Unit from the log call, which is why the return type is Any?.
 */
fun ImageView.setTintedDrawable(drawableRes: Int, color: Int): Any? = try {
    // mutate() keeps the color filter off other users of the same drawable state, and SRC_IN keeps
    // the drawable's alpha shape while replacing its colors with color.
    val drawable = AppCompatResources.getDrawable(context, drawableRes)?.mutate()?.apply {
        colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
    setImageDrawable(drawable)
    drawable
} catch (e: Resources.NotFoundException) {
    Timber.w("Drawable $drawableRes not found.")
}

fun ImageView.setImageResourceTinted(resId: Int, colorStateList: ColorStateList) {
    setImageResource(resId)
    if (drawable != null) {
        // The tint applies to the wrapper, so the wrapper must be set back on the view.
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTintList(wrappedDrawable, colorStateList)
        setImageDrawable(wrappedDrawable)
    }
}

fun ImageView.setImageResourceByName(drawableName: String, colorStateList: ColorStateList) {
    val resId = ViewUtils.getDrawableId(this.context, drawableName)
    this.setImageResourceTinted(resId, colorStateList)
}

fun ImageView.setCornerRadiusDp(context: Context, cornerRadiusInDp: Float) {
    val radiusInPx = ViewUtils.dpToPx(context, cornerRadiusInDp)
    this.setRoundedBackground(radiusInPx)
}

/**
 * cornerRadius is in pixels; clipToOutline clips the image content to the rounded background
 * outline, so the image's corners are rounded too.
 */
fun ImageView.setRoundedBackground(cornerRadius: Int) {
    val shapeDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        this.cornerRadius = cornerRadius.toFloat()
    }
    background = shapeDrawable
    clipToOutline = true
}

fun ImageView.setTveOnClickListener(s3Config: S3Config, bindingContext: BindingContext) {
    val mvpdId = bindingContext.evaluate("{{tve.mvpd.id}}")
    val mvpdUrl = s3Config.getMvpdUrl(mvpdId)
    // If the URL is empty, no listener is attached and any existing listener stays in place.
    if (mvpdUrl.isNotEmpty()) {
        setOnClickListener { view -> openUrlOnClick(mvpdUrl, view) }
    }
}

private fun ImageView.openUrlOnClick(url: String, view: View) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        Timber.e(e)
    }
}
