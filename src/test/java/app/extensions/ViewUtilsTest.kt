/*
 * Checks ViewUtils' device classification and dp conversion under Robolectric. Each test changes
 * the shadowed UI mode or the screen qualifiers, and the application context is read fresh on
 * every access.
 */
package app.extensions

import org.robolectric.RuntimeEnvironment
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ViewUtilsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun televisionReportsTvAndHalvesTheDensity() {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // Setting the shadow's mode type makes the context look like a television. At density 1
        // the expected value is 10 * 1 / 2 = 5 px, truncated by toInt.
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        assertEquals("tv", ViewUtils.getFormFactor(context))
        assertEquals((10 * context.resources.displayMetrics.density / 2).toInt(), ViewUtils.dpToPx(context, 10))
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun largeScreenReportsTablet() {
        assertEquals("tablet", ViewUtils.deviceType(context))
    }

    @Test
    fun phoneReportsMobile() {
        assertEquals("mobile", ViewUtils.getPlatform(context))
        // Without the TV mode, the same 10 dp gives the full density product, which is 10 px at
        // density 1.
        assertEquals((10 * context.resources.displayMetrics.density).toInt(), ViewUtils.dpToPx(context, 10))
    }

    /** A styled icon name of several words is looked up in the theme's style under its own base name. */
    @Test
    fun aStyledIconNameOfSeveralWordsFindsItsDrawable() {
        assertNotNull(ViewUtils.getIconDrawable(context, "empty_favorites_outline"))
    }
}
