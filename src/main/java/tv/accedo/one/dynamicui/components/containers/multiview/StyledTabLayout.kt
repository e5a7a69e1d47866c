/*
 * A Material TabLayout whose tab mode, layout params and per-tab focus-line backgrounds follow the
 * current TabStyle. The ripple and selection indicator are turned off. applyStyle styles only the
 * tab views that exist when it runs, so tabs added later need another call.
 */
package tv.accedo.one.dynamicui.components.containers.multiview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.ViewGroup
import androidx.core.view.children
import com.google.android.material.tabs.TabLayout
import app.ui.style.ButtonStyles
import tv.accedo.one.dynamicui.components.containers.multiview.OneTabLayout.TabStyle

@SuppressLint("RestrictedApi")
class StyledTabLayout(context: Context) : TabLayout(context) {
    private val styleContext = context

    var tabStyle = TabStyle.CROPPED
        set(value) {
            // Assigning the same style returns early, so no tab backgrounds are rebuilt.
            if (field == value) return

            field = value
            applyStyle()
        }

    init {
        applyStyle()
        background = ButtonStyles.createBackgroundColorDrawable(context)

        // With a transparent ripple and a null indicator, tab highlighting comes only from the
        // backgrounds that applyStyle sets.
        tabRippleColor = ColorStateList.valueOf(Color.TRANSPARENT)
        setSelectedTabIndicator(null)
    }

    fun applyStyle() {
        tabMode = tabStyle.mode
        layoutParams = tabStyle.layoutParams
        // The first child holds the tab views
        (children.firstOrNull() as? ViewGroup)
            ?.children
            ?.filterIsInstance<TabView>()
            ?.forEach {
                it.background = ButtonStyles.createLayeredFocusDrawable(
                    styleContext,
                    "LINE",
                    tabStyle.focusLineInset(it)
                )
            }
    }
}
