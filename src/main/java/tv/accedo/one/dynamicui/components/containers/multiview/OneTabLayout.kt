package tv.accedo.one.dynamicui.components.containers.multiview

import android.graphics.Rect
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout

/** The tab styles of a multi-view's tab bar ([StyledTabLayout]). */
object OneTabLayout {
    enum class TabStyle(val mode: Int) {
        /** Scrollable tabs as wide as their titles, the focus line cropped to the title. */
        CROPPED(TabLayout.MODE_SCROLLABLE);

        val layoutParams: ViewGroup.LayoutParams
            get() = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        /** The inset of the focus line inside [tab]. */
        fun background(tab: TabLayout.TabView) = Rect(tab.paddingLeft, 0, tab.paddingRight, 0)
    }
}
