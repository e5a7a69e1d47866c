/*
 * Pins the colour helpers. Server colour strings put alpha last and are turned into Android's
 * alpha-first int. Unparsable or empty text gives 0, a fully transparent colour. Ints print back
 * as eight-digit hex, and brightness decides whether a colour counts as light.
 */
package app.extensions

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.core.model.components.OneColor

@RunWith(RobolectricTestRunner::class)
class ColorExtensionsTest {

    @Test
    fun serverColoursInRgbaOrderAreReadAsArgb() {
        // Worked example: in "#11223380" the trailing 80 moves to the front, giving 0x80112233; a
        // six-digit colour gets an opaque FF alpha.
        assertEquals(0x80112233.toInt(), "#11223380".parseColorOrZero())
        assertEquals(0xFF112233.toInt(), "#112233".parseColorOrZero())
    }

    @Test
    fun invalidOrEmptyColourIsTransparent() {
        assertEquals(0, "not-a-colour".parseColorOrZero())
        assertEquals(0, "".parseColorOrZero())
    }

    @Test
    fun intColoursCompareByTheirHexForm() {
        // -1 has every bit set, so all four channels print as FF.
        assertEquals("#FFFFFFFF", (-1).colorToHex())
        // A OneColor built from a hex string equals one built from the matching int, because both
        // compare by their hex form.
        assertEquals(OneColor("#FF000000"), OneColor(0xFF000000.toInt()))
    }

    @Test
    fun luminanceDecidesLightness() {
        assertTrue(0xFFFFFFFF.toInt().isLightColor())
        assertFalse(0xFF000000.toInt().isLightColor())
    }
}
