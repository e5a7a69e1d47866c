package app.ui.extensions

import android.os.Build
import android.view.Window
import androidx.annotation.ColorInt
import app.extensions.getColorCompat
import app.extensions.isLightColor
import com.farmjournalradio.my.farm.radio.R
import androidx.core.view.WindowInsetsControllerCompat

object WindowBarColors {
    /**
     * Sets the navigation bar color. From Android O on, the bar appearance also
     * follows the lightness of the color; below O, light colors are not applied.
     */
    fun Window.setNavigationBarColorCompat(
        @ColorInt color: Int,
    ) {
        val isLightColor = color.isLightColor()
        val isAtLeastOreo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        // Below O, a light color is skipped entirely, since the dark bar icons could not be
        // switched to stay visible.
        if (isAtLeastOreo || isLightColor) {
            if (isAtLeastOreo) {
                navigationBarColor = color
                WindowInsetsControllerCompat(this, decorView).isAppearanceLightNavigationBars = isLightColor
            }
        } else {
            navigationBarColor = color
        }
    }

    /**
     * Sets the status bar color. From Android M on, the bar appearance also
     * follows the lightness of the color; below M, light colors are not applied.
     */
    fun Window.setStatusBarColorCompat(
        @ColorInt color: Int,
    ) {
        val isLightColor = color.isLightColor()
        val isAtLeastMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        // Same rule as the navigation bar, with M as the version that allows dark status bar
        // icons.
        if (isAtLeastMarshmallow || isLightColor) {
            if (isAtLeastMarshmallow) {
                statusBarColor = color
                WindowInsetsControllerCompat(this, decorView).isAppearanceLightStatusBars = isLightColor
            }
        } else {
            statusBarColor = color
        }
    }

    fun Window.applyOpaqueBarColors() {
        // Status and navigation bars take different color resources.
        setStatusBarColorCompat(context.getColorCompat(R.color.navigationBarOpaqueBackground))
        setNavigationBarColorCompat(context.getColorCompat(R.color.menuOpaqueBackground))
    }
}
