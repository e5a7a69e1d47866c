/*
 * Styles a TabLayout from the tabMenu color resources and forwards only selection events to a
 * single lambda. The init block registers that listener, colors the bar, indicator and ripple, and
 * builds one text ColorStateList. addTab(title) inflates the programlist_tab TextView, applies
 * that list and the paragraph_regular font, and adds it as the tab's custom view. Each tab
 * receives the list held in textColor when it is created, so assigning a new textColor later
 * changes only tabs added after that.
 */
package tv.accedo.one.app.programlist.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.util.StateSet
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.extensions.getColor as getViewColor
import app.extensions.getColorWithOpacity as getViewColorWithOpacity
import app.extensions.isTelevision
import com.farmjournalradio.my.farm.radio.R
import com.google.android.material.tabs.TabLayout

class ProgramListTabLayout
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : TabLayout(
        context,
        attrs,
        defStyleAttr,
    ) {
    // Called only on selection. Unselect and reselect callbacks are empty, so tapping the tab that
    // is already selected does nothing. While this is null, selections are dropped.
    var onTabSelectedListener: ((Tab) -> Unit)? = null
    // The black default is replaced at the end of init, so tabs get the themed list unless a
    // caller assigns another one before calling addTab.
    var textColor: ColorStateList = ColorStateList.valueOf(Color.BLACK)

    init {
        addOnTabSelectedListener(
            object : OnTabSelectedListener {
                override fun onTabSelected(tab: Tab) {
                    onTabSelectedListener?.invoke(tab)
                }

                override fun onTabUnselected(tab: Tab) {}

                override fun onTabReselected(tab: Tab) {}
            },
        )

        val backgroundColor = getViewColor(R.color.tabMenuBackground)
        val foreground =
            if (context.isTelevision()) {
                getViewColorWithOpacity(R.color.tabMenuForeground, 0.3f)
            } else {
                getViewColor(R.color.tabMenuHighlightBackground)
            }

        val foregroundNormal = getViewColor(R.color.tabMenuForeground)
        val foregroundLowOpacity = getViewColorWithOpacity(R.color.tabMenuForeground, 0.7f)
        val foregroundHigh = getViewColor(R.color.tabMenuHighlightBackground)

        setBackgroundColor(backgroundColor)
        setSelectedTabIndicatorColor(foreground)
        setTabRippleColor(ColorStateList.valueOf(foregroundHigh))
        // A ColorStateList uses the first state set that the view's state matches, so order
        // matters. A tab that is both selected and pressed keeps full foregroundNormal. Pressed or
        // hovered tabs that are not selected drop to 70% opacity. The last entry is the default
        // for every other state.
        val states =
            arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_hovered),
                StateSet.NOTHING,
            )
        val colors =
            intArrayOf(
                foregroundNormal,
                foregroundLowOpacity,
                foregroundLowOpacity,
                foregroundNormal,
            )
        textColor = ColorStateList(states, colors)
    }

    fun addTab(title: String) {
        // The inflated layout must have a TextView as its root, or this cast throws
        // ClassCastException.
        val tab = View.inflate(context, R.layout.programlist_tab, null) as TextView
        tab.setTextColor(textColor)
        tab.typeface = ResourcesCompat.getFont(tab.context, R.font.paragraph_regular)
        addTab(newTab().setText(title).setCustomView(tab))
    }
}
