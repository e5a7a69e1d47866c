/*
 * Wraps a single StyledTabLayout child in a frame. setTabStyle passes the TabStyle to it and
 * refits its layout params, and addTab appends titled tabs. Only one tab-selection listener at a
 * time is forwarded.
 */
package tv.accedo.one.dynamicui.components.containers.multiview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.tabs.TabLayout

/** A tab bar ([StyledTabLayout]) in a given [TabStyle], with tabs added by title. */
class OneTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Each style carries the TabLayout mode, the width its tab bar takes and where its focus line
     * sits. CROPPED insets the line by the tab's own horizontal padding so it spans only the
     * title.
     */
    enum class TabStyle(val mode: Int) {
        /** Scrollable tabs as wide as their titles, the focus line cropped to the title. */
        CROPPED(TabLayout.MODE_SCROLLABLE),

        /** Tabs sharing the whole width, the focus line across each tab. */
        STRETCHED(TabLayout.MODE_FIXED);

        val layoutParams: ViewGroup.LayoutParams
            get() = ViewGroup.LayoutParams(
                if (this == STRETCHED) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )

        /** The inset of the focus line inside [tab]. */
        fun focusLineInset(tab: TabLayout.TabView) =
            if (this == STRETCHED) Rect() else Rect(tab.paddingLeft, 0, tab.paddingRight, 0)
    }

    private val tabLayout = StyledTabLayout(context).also { addView(it) }

    fun setTabStyle(style: TabStyle) {
        tabLayout.tabStyle = style
        // The style sets plain layout params; this frame measures its child with its own kind.
        tabLayout.layoutParams = generateLayoutParams(tabLayout.layoutParams)
    }

    fun addTab(title: String): TabLayout.Tab = tabLayout.newTab().setText(title).also { tabLayout.addTab(it) }

    fun setOnTabChangeListener(listener: TabLayout.OnTabSelectedListener) {
        // Clearing first means a new listener replaces the previous one rather than both firing.
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.addOnTabSelectedListener(listener)
    }
}
