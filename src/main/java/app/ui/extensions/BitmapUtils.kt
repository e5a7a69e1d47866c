package app.ui.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.annotation.ColorInt
import app.extensions.dpToPxInt
import app.extensions.getColorCompat
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.farmjournalradio.my.farm.radio.R

object BitmapUtils {
    /**
     * Recolors the bitmap in place: black pixels take the background color,
     * all other pixels the foreground color.
     */
    @JvmStatic
    fun Bitmap.recolorBitmap(
        @ColorInt foreground: Int,
        @ColorInt background: Int,
    ): Bitmap =
        apply {
            // The array holds width * height ARGB ints, so a 150 by 150 bitmap reads 22500 pixels;
            // the bitmap must be mutable for setPixels to succeed.
            val pixels = IntArray(size = width * height)
            getPixels(pixels, 0, width, 0, 0, width, height)
            for (i in pixels.indices) {
                // Only exact opaque black counts as background; any other alpha or shade, even
                // near black, takes the foreground.
                pixels[i] = if (pixels[i] == Color.BLACK) background else foreground
            }
            setPixels(pixels, 0, width, 0, 0, width, height)
        }

    /**
     * Builds a bitmap of the given size from [data] in the page colors.
     * Returns null when [data] is blank or no bitmap results.
     */
    @JvmStatic
    @JvmOverloads
    fun Context.loadRecoloredBitmap(
        data: String?,
        size: Int = dpToPxInt(150),
    ): Bitmap? {
        return when {
            // Blank or null input returns null before any decoding is attempted.
            data.isNullOrBlank() -> null
            else -> QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, size, size).let { matrix ->
                // Modules are black on white, as recolorBitmap expects.
                Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
                    for (y in 0 until size) for (x in 0 until size) {
                        setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
                    }
                }
            }.recolorBitmap(
                foreground = getColorCompat(R.color.pageHeadingForeground),
                background = getColorCompat(R.color.pageBackground),
            )
        }
    }
}
