/*
 * Draws a circular progress ring around an optional inner icon, with sizes given in dp and scaled
 * by screen density. Callers set colours and dimensions once through the chainable setters, then
 * push progress and the icon. Every setter invalidates, so the host redraws after each change. The
 * ring is centred in the bounds and keeps its own radius whatever size the bounds have.
 */
package app.drawables

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/**
 * An icon inside a ring that fills clockwise from the top with the progress (0 to 1).
 */
class ProgressIconDrawable(context: Context) : Drawable() {
    private val density = context.resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND }
    /**
     * Defaults to a 15dp radius; the stroke width stays at Paint's default of 0, a hairline, until
     * setDimensions is called.
     */
    private var radius = 15f * density
    private var icon: Drawable? = null
    private var progress = 0f

    fun setColors(@ColorInt progressColor: Int, @ColorInt trackColor: Int) = apply {
        progressPaint.color = progressColor
        trackPaint.color = trackColor
        invalidateSelf()
    }

    /** Ring radius and stroke width, in dp. */
    fun setDimensions(radiusDp: Float, strokeDp: Float) = apply {
        radius = radiusDp * density
        trackPaint.strokeWidth = strokeDp * density
        progressPaint.strokeWidth = strokeDp * density
        invalidateSelf()
    }

    fun setIcon(drawable: Drawable?) {
        icon = drawable
        invalidateSelf()
    }

    fun setProgress(value: Float) {
        // Out-of-range values are clamped, so 1.5 draws a full ring and -0.2 an empty one.
        progress = value.coerceIn(0f, 1f)
        invalidateSelf()
    }

    /**
     * Covers the diameter plus one stroke width, since half the stroke lies outside the radius on
     * each side: a 15dp radius and 3dp stroke at density 2 gives 2 × 30 + 6 = 66 px.
     */
    override fun getIntrinsicWidth() = (2 * radius + trackPaint.strokeWidth).toInt()

    override fun getIntrinsicHeight() = intrinsicWidth

    override fun draw(canvas: Canvas) {
        val cx = bounds.exactCenterX()
        val cy = bounds.exactCenterY()
        val ring = RectF(cx - radius, cy - radius, cx + radius, cy + radius)
        canvas.drawOval(ring, trackPaint)
        // Starting at -90 degrees puts the arc's start at twelve o'clock; progress 0.25 sweeps 90
        // degrees clockwise. useCenter false draws only the stroke, not a filled wedge.
        canvas.drawArc(ring, -90f, 360f * progress, false, progressPaint)
        icon?.let {
            // The icon fills the inside of the ring.
            val half = (radius * 0.6f).toInt()
            // The icon's square has a side of 1.2 × radius: a 30 px radius gives a half of 18, so
            // a 36 px square centred in the ring.
            it.setBounds(cx.toInt() - half, cy.toInt() - half, cx.toInt() + half, cy.toInt() + half)
            it.draw(canvas)
        }
    }

    /**
     * Alpha reaches the icon as well, while setColorFilter below leaves the icon untouched.
     */
    override fun setAlpha(alpha: Int) {
        trackPaint.alpha = alpha
        progressPaint.alpha = alpha
        icon?.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        trackPaint.colorFilter = colorFilter
        progressPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
