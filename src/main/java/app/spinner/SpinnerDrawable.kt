/*
 * Draws a circular progress ring: a full track arc, then a progress arc that starts at the top and
 * sweeps clockwise in proportion to progress. An optional centre drawable is drawn inside the
 * ring, tinted with the progress colour. The ring and inner rectangles are cached and recomputed
 * whenever the bounds or radius change, so draw only reads them. Every setter invalidates the
 * drawable so the change is redrawn.
 */
package app.spinner

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import app.extensions.dpToPx

class SpinnerDrawable(private val context: Context) : Drawable() {

    /**
     * Returns this same instance rather than a copy, so all drawables obtained from it share
     * progress, paints and geometry.
     */
    inner class SpinnerState : ConstantState() {
        override fun newDrawable(): Drawable = this@SpinnerDrawable
        override fun newDrawable(res: Resources?): SpinnerDrawable = this@SpinnerDrawable
        override fun newDrawable(res: Resources?, theme: Resources.Theme?): SpinnerDrawable =
            this@SpinnerDrawable

        override fun getChangingConfigurations(): Int = 0
    }

    /**
     * Ring radius in pixels, converted from dp; the ring rectangle extends this far on each side
     * of the bounds' centre.
     */
    private var ringSize = 0
    private var sweepAngle = 0F
    private var progress: Float = 0F
    private var centerDrawable: Drawable? = null
    private val constantState = SpinnerState()

    private val trackPaint = Paint()
    private val progressPaint = Paint()
    private val ringBounds = RectF()
    private val insetBounds = Rect()
    private val startAngle = -90F
    private val fullSweep = 360F
    /**
     * Fraction of the ring diameter left as margin around the centre drawable; 0.2 leaves it 80%
     * of the diameter.
     */
    private var ringInset = 0.2F

    init {
        setRingDimensions() // Default
        setColors() // Default colors
        trackPaint.style = Paint.Style.STROKE
        trackPaint.strokeCap = Paint.Cap.SQUARE
        trackPaint.isAntiAlias = true

        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeCap = Paint.Cap.SQUARE
        progressPaint.isAntiAlias = true
    }

    fun updateRingBounds() {
        ringBounds.left = bounds.centerX() - ringSize * 1F
        ringBounds.top = bounds.centerY() - ringSize * 1F
        ringBounds.right = bounds.centerX() + ringSize * 1F
        ringBounds.bottom = bounds.centerY() + ringSize * 1F

        // With ringSize 30, the ring is 60 wide and inset = 60 × 0.8 / 2 = 24, giving a 48×48
        // square centred in bounds.
        val inset = (ringBounds.right - ringBounds.left) * (1F - ringInset) / 2F

        insetBounds.left = (bounds.centerX() - inset).toInt()
        insetBounds.top = (bounds.centerY() - inset).toInt()
        insetBounds.right = (bounds.centerX() + inset).toInt()
        insetBounds.bottom = (bounds.centerY() + inset).toInt()
    }

    override fun draw(canvas: Canvas) {
        canvas.drawArc(ringBounds, startAngle, fullSweep, false, trackPaint)
        canvas.drawArc(ringBounds, startAngle, sweepAngle, false, progressPaint)

        // The centre drawable's bounds are overwritten on every draw, so bounds set elsewhere do
        // not last.
        centerDrawable?.run {
            bounds = insetBounds
            draw(canvas)
        }
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * Only the ring paints change; the centre drawable keeps its own alpha, and the same holds for
     * the colour filter.
     */
    override fun setAlpha(alpha: Int) {
        trackPaint.alpha = alpha
        progressPaint.alpha = alpha

        invalidateSelf()
    }

    override fun getConstantState(): SpinnerState = constantState

    override fun setColorFilter(colorFilter: ColorFilter?) {
        trackPaint.colorFilter = colorFilter
        progressPaint.colorFilter = colorFilter

        invalidateSelf()
    }

    /**
     * Both arguments are in dp. The cached rectangles are recomputed because they depend on
     * ringSize. When called from init the bounds are still empty, and onBoundsChange corrects the
     * geometry later.
     */
    fun setRingDimensions(radius: Float = 10f, lineWidth: Float = 1.5f): SpinnerDrawable {
        ringSize = context.dpToPx(radius)
        updateRingBounds()
        lineWidth.run {
            trackPaint.strokeWidth = context.dpToPx(lineWidth).toFloat()
            progressPaint.strokeWidth = context.dpToPx(lineWidth).toFloat()
        }
        invalidateSelf()

        return this
    }

    fun setCenterDrawable(value: Drawable?) {
        centerDrawable = value
        value?.run {
            // The tint is applied only here, so a later setColors call does not retint a centre
            // drawable that is already set.
            setTint(progressPaint.color)
        }
        invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        updateRingBounds()
        invalidateSelf()
    }

    /**
     * 0.25 gives a 90° sweep from top to right, and 1.5 is clamped to a full circle.
     */
    fun setProgress(value: Float) {
        progress = value.coerceIn(0F, 1F)
        sweepAngle = fullSweep * progress
        invalidateSelf()
    }

    /**
     * The defaults draw a white progress arc over a transparent track.
     */
    fun setColors(progress: Int = Color.WHITE, background: Int = Color.TRANSPARENT): SpinnerDrawable {
        trackPaint.color = background
        progressPaint.color = progress
        invalidateSelf()

        return this
    }
}
