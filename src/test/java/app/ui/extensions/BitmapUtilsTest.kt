/*
 * Checks two bitmap producers. loadRecoloredBitmap draws a QR code of the given text using only
 * the page heading and page background colours, and returns null for blank text. BlurHashDecoder
 * decodes a hash into a bitmap of the requested size and returns null for a hash it cannot read.
 */
package app.ui.extensions

import android.content.Context
import androidx.core.content.ContextCompat
import app.ui.extensions.BitmapUtils.loadRecoloredBitmap
import blurhash.BlurHashDecoder
import com.farmjournalradio.my.farm.radio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BitmapUtilsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun qrCodeIsDrawnInThePageColoursAndBlankDataGivesNone() {
        val bitmap = context.loadRecoloredBitmap("https://example.org/activate?code=ABC123", 120)!!
        // Reading every pixel into a set keeps only the distinct colours, so the assertion proves
        // the code uses exactly those two and nothing else.
        val colors = IntArray(120 * 120).also { bitmap.getPixels(it, 0, 120, 0, 0, 120, 120) }.toSet()
        assertEquals(
            setOf(ContextCompat.getColor(context, R.color.pageHeadingForeground), ContextCompat.getColor(context, R.color.pageBackground)),
            colors
        )
        // Whitespace-only text counts as blank. The call uses the default size.
        assertNull(context.loadRecoloredBitmap("  "))
    }

    @Test
    fun blurHashWithOneComponentDecodesToItsAverageColour() {
        // Size flag "0" (1x1 components), max AC "0", average colour 0x336699 in base 83 ("5?}k").
        val bitmap = BlurHashDecoder.decode("005?}k", 4, 4)!!
        // A single component paints every pixel the same average colour, so any pixel can be
        // checked; the result is fully opaque.
        assertEquals(0xFF336699.toInt(), bitmap.getPixel(2, 2))
        // A three-character string cannot be decoded, so the decoder returns null and does not
        // throw.
        assertNull(BlurHashDecoder.decode("bad", 4, 4))
    }
}
