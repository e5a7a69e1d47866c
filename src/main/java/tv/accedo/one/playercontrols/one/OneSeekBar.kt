/*
 * Draws cue point markers on top of the standard AppCompat seek bar. Callers set duration and pass
 * cue points in the same unit, and both changes post a redraw. onDraw then maps each point to a
 * pixel offset within the padded track. The live flag swaps the thumb tint, and resetTouchState
 * drops an in-progress drag.
 */
package tv.accedo.one.playercontrols.one

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.res.ResourcesCompat
import app.extensions.getColorInt
import com.farmjournalradio.my.farm.radio.R

/**
 * Seek bar with ability to draw cue point markers at given points
 */
class OneSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

  /**
   * Current duration
   */
  var duration: Int = 0
    set(value) {
      // Redraws only on a real change, because marker positions depend on duration.
      if (field != value) {
        field = value
        postInvalidate()
      }
    }

  var currentlyLive: Boolean = false
    set(value) {
      field = value
      thumb.setTint(if (value) liveThumbTint else idleThumbTint)
    }

  private val cuePoints: MutableList<Int> = mutableListOf()
  private val cueMarker = ResourcesCompat.getDrawable(resources, R.drawable.cue_point_marker, null)
  private val cueMarkerBounds = Rect()
  private val idleThumbTint = getColorInt(R.color.seek_bar_thumb)
  private val liveThumbTint = getColorInt(R.color.seek_bar_thumb_live)

  init {
    // Applies the idle tint at construction, since the setter never runs for the initial false
    // value.
    thumb.setTint(if(currentlyLive) liveThumbTint else idleThumbTint)
    cueMarker?.setTint(getColorInt(R.color.seek_bar_cue_point))
  }

  /**
   * this method can be used to reset the touch state of the seekbar
   */
  fun resetTouchState() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        cancelDragAndDrop()
      cancelPendingInputEvents()
      // Turning isEnabled off and back on is how the touch state gets reset here.
      isEnabled = false
      isEnabled = true
  }
  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // A non-positive duration would make the scaling below divide by zero or go negative, so no
    // markers are drawn.
    if (duration <= 0 || cuePoints.isEmpty()) return
    val drawWidth = measuredWidth - paddingLeft - paddingRight
    val drawHeight = measuredHeight - paddingTop - paddingBottom
    cueMarker?.let { cueMarker ->
      cueMarkerBounds.left = 0
      cueMarkerBounds.top = 0
      cueMarkerBounds.right = cueMarker.intrinsicWidth
      cueMarkerBounds.bottom = cueMarker.intrinsicHeight

      // Each point maps linearly onto the padded width. For example, drawWidth 1000, duration
      // 60000 and point 30000 give 500 plus paddingLeft. The Long product avoids Int overflow
      // before dividing.
      cuePoints.forEach { breakPosition ->
        val offsetLeftAsScaled: Int = (breakPosition.toLong() * drawWidth / duration).toInt() + paddingLeft
        cueMarkerBounds.left = offsetLeftAsScaled
        cueMarkerBounds.right = offsetLeftAsScaled + cueMarker.intrinsicWidth
        cueMarkerBounds.top = drawHeight / 2 - cueMarker.intrinsicHeight / 2
        cueMarkerBounds.bottom = drawHeight / 2 + cueMarker.intrinsicHeight / 2
        cueMarker.bounds = cueMarkerBounds
        cueMarker.draw(canvas)
      }
    }

  }

  /**
   * set cue points where point values are in the same unit as [duration]
   */
  fun setCuePoints(cuePoints: List<Int>) {
    // Copies the points into this list, so later changes to the caller's list do not move the
    // markers.
    this.cuePoints.clear()
    this.cuePoints.addAll(cuePoints)
    postInvalidate()
  }
}
