/*
 * A horizontal top bar that inflates a fixed logo and gap and builds one view per configured
 * MenuItem: a radio button, an icon or a button, depending on the display type. Clicks go through
 * setSelectedItemId, which asks the listener first and restores the previous checked item when the
 * listener refuses. Focus is steered so the bar is entered at its selected item, up keeps focus in
 * place, down leaves toward the content below, and left or right stays inside the bar. The style
 * saved by applyStyle is used for items created afterwards.
 */
package tv.accedo.one.app.navigation.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.core.view.iterator
import app.dynamicui.aspectstack.OneButtonView
import com.farmjournalradio.my.farm.radio.R
import app.extensions.getTextStyleRes
import app.extensions.ViewUtils
import androidx.appcompat.widget.AppCompatImageView as IconView
import androidx.appcompat.widget.AppCompatRadioButton
import app.ui.style.ButtonStyles
import app.ui.style.FocusHelper
import app.ui.style.ButtonTextStyles
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.RelativePosition
import tv.accedo.one.core.model.components.TextClass
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.model.config.MenuItem
import tv.accedo.one.core.model.config.MenuItem.Display.DisplayType
import tv.accedo.one.core.model.config.Style
import tv.accedo.one.core.resource.ResourceLoader
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils

class OneTopNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStylesRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStylesRes), NavigationView, View.OnClickListener {
    override var listener: NavigationView.NavigationListener? = null
    /**
     * Stays View.NO_ID until a selection is accepted; createMenuItemView compares new views
     * against it, so a rebuilt item gets its checked state back after clearItems.
     */
    private var selectedId: Int = View.NO_ID
    /**
     * Items created before applyStyle use the focus colours of a default Style.
     */
    private var style: Style = Style()

    init {
        // The layout's views become direct children, which lets clearItems, insertMenuItem and
        // applyStyle find the logo and gap by id.
        ViewUtils.inflateInto(context, R.layout.top_navigation_view, this, true)
        orientation = HORIZONTAL
        isFocusable = true
        // Children are offered focus first; the bar itself takes focus only when no child can.
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
    }

    override fun clearItems() {
        // Remove all menu items, keeping the logo and the gap
        val iterator = iterator()
        // Every other child is a menu item and is removed.
        val keptIds = setOf(R.id.logo_container, R.id.logo_view, R.id.gap)
        while (iterator.hasNext()) {
            if (iterator.next().id !in keptIds) {
                iterator.remove()
            }
        }
    }

    override fun applyStyle(menuStyle: Style) {
        style = menuStyle
        background = ButtonStyles.menuBackground(context, menuStyle)
        children.forEach {
            // Every child, the logo and gap included, gets the focus background.
            it.background = ButtonStyles.focusBackground(context, menuStyle.focus)
            // Only radio buttons and icon views are tinted; button views keep their own colours.
            when (it) {
                is AppCompatRadioButton ->
                    it.setTextColor(ButtonStyles.focusColorList(context, menuStyle.focus))
                is IconView ->
                    it.imageTintList = ButtonStyles.focusColorList(context, menuStyle.focus)
            }
        }
        val view = findViewById<ImageView>(R.id.logo_view)
        // Loads the logo only while it has no drawable or an empty one, so repeated styling does
        // not load it again.
        if (view != null && (view.drawable == null || view.drawable.bounds.isEmpty)) {
            ResourceLoader.loadAppImage(view, ResourceLoader.AppImage.APP_LOGO)
        }
    }

    fun createMenuItemView(id: Int, menuItem: MenuItem): View {
        val view = when (menuItem.display.type) {
            DisplayType.TEXT ->
                AppCompatRadioButton(context)
                    .apply {
                        // Text and icon-text items are built the same way, and both show the icon
                        // as the radio button drawable.
                        ButtonTextStyles.applyTextStyle(this, TextClass.BODY.getTextStyleRes())
                        text = DefaultBindingElement.evaluate(menuItem.display.title)
                        buttonDrawable = ViewFactoryUtils.createIconDrawable(
                            context,
                            menuItem.display.icon
                        )
                        setTextColor(ButtonStyles.focusColorList(context, style.focus))
                        // Shows the focus background only while the item is checked.
                        setOnCheckedChangeListener(::updateBackgroundVisibility)
                    }
            DisplayType.ICON -> IconView(context).also { iconMenuItem ->
                gravity = Gravity.BOTTOM
                // An icon item has no visible text, so its title becomes the content description.
                ResourceLoader.loadImage(iconMenuItem, DefaultBindingElement.evaluate(menuItem.display.icon))
                iconMenuItem.contentDescription = DefaultBindingElement.evaluate(menuItem.display.title)
                iconMenuItem.imageTintList = ButtonStyles.focusColorList(context, style.focus)
            }
            DisplayType.ICON_TEXT -> AppCompatRadioButton(context)
                .also { menuItemView ->
                    ButtonTextStyles.applyTextStyle(menuItemView, TextClass.BODY.getTextStyleRes())
                    menuItemView.text = DefaultBindingElement.evaluate(menuItem.display.title)
                    menuItemView.buttonDrawable = ViewFactoryUtils.createIconDrawable(context, menuItem.display.icon)
                    menuItemView.setTextColor(ButtonStyles.focusColorList(context, style.focus))
                    menuItemView.setOnCheckedChangeListener(::updateBackgroundVisibility)
                }
            // The button is built from a ButtonComponent with the icon at its start. Its component
            // id comes from the config, but view.id is replaced below.
            DisplayType.BUTTON -> OneButtonView(
                context,
                ButtonComponent(
                    id = menuItem.id,
                    value = menuItem.display.title,
                    design = menuItem.display.buttonVariant,
                    icon = ButtonComponent.ButtonIcon(
                        value = menuItem.display.icon,
                        position = RelativePosition.START
                    ),
                    action = menuItem.action,
                    visibility = menuItem.visibility
                )
            )
        }

        // Every lookup in this class, and every id sent to the listener, uses this id and not the
        // config id.
        view.id = id
        // Items without an action can't take focus and get no click listener, so they can never be
        // selected.
        view.isFocusable = menuItem.action != null
        view.background = ButtonStyles.focusBackground(view.context, style.focus)
        // Only a right margin is set, so spacing comes after each item, and items fill the bar's
        // height.
        view.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT).apply {
            setMargins(0, 0, view.resources.getDimensionPixelOffset(R.dimen.appbar_menu_item_margin_right), 0)
        }
        view.setPadding(
            view.resources.getDimensionPixelOffset(R.dimen.appbar_menu_item_padding_left),
            view.resources.getDimensionPixelOffset(R.dimen.appbar_menu_item_padding_top),
            view.resources.getDimensionPixelOffset(R.dimen.appbar_menu_item_padding_right),
            view.resources.getDimensionPixelOffset(R.dimen.appbar_menu_item_padding_bottom)
        )
        if (menuItem.action != null) {
            view.setOnClickListener(this)
        }
        // Restores the check mark when an item is rebuilt with the id that is already selected.
        if (id == selectedId) {
            setCheckedState(view)
        }

        return view
    }

    override fun appendMenuItem(id: Int, menuItem: MenuItem) {
        if (findViewById<View>(id) == null) {
            addView(createMenuItemView(id, menuItem))
        }
    }

    override fun insertMenuItem(id: Int, menuItem: MenuItem) {
        if (findViewById<View>(id) == null) {
            // Each new item goes just before the gap and pushes it right. Inserting A, then B,
            // gives logo, A, B, gap. If there is no gap the index is -1 and the item is added at
            // the end.
            val index = indexOfChild(findViewById(R.id.gap))
            addView(createMenuItemView(id, menuItem), index)
        }
    }

    /**
     * Only Checkable children are unchecked. An icon or button item that is selected leaves
     * nothing checked.
     */
    private fun setCheckedState(view: View) {
        children
            .filterIsInstance<Checkable>()
            .forEach { it.isChecked = false }
        (view as? Checkable)?.isChecked = true
    }

    /**
     * While focus is outside the bar, only the bar itself is offered. Focus moving in then goes
     * through onRequestFocusInDescendants to the selected item.
     */
    override fun addFocusables(views: ArrayList<View>?, direction: Int, focusableMode: Int) {
        if (findFocus() == null) views?.add(this)
            else super.addFocusables(views, direction, focusableMode)
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        when (direction) {
            // Focus does not move up out of the bar.
            View.FOCUS_UP -> return focused
            View.FOCUS_DOWN -> {
                // Prefer a button below; otherwise take the first focusable outside this view
                val focusables = (parent as ViewGroup).getFocusables(direction)
                // Any button view in the parent's focus list wins. Otherwise focus goes to the
                // first focusable outside this bar.
                return if (focusables.filterIsInstance<OneButtonView>().isNotEmpty()) {
                    focusables
                        .filterIsInstance<OneButtonView>()
                        .firstOrNull()
                } else {
                    focusables.firstOrNull { !FocusHelper.isDescendantOf(it, this) }
                }
            }
            View.FOCUS_LEFT,
            View.FOCUS_RIGHT -> return FocusFinder.getInstance().findNextFocus(this, focused, direction)
        }
        return super.focusSearch(focused, direction)
    }

    fun getSelectedItemId(): Int {
        return selectedId
    }

    override fun onClick(v: View) {
        setSelectedItemId(v.id)
    }

    override fun onRequestFocusInDescendants(
        direction: Int,
        previouslyFocusedRect: Rect?
    ): Boolean {
        // When nothing is selected or the selected view is gone, the default descendant search is
        // used.
        val view = findViewById<View?>(selectedId)
        if (view != null) {
            view.requestFocus()
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER)
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
            return true
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }

    override fun setSelectedItemId(itemId: Int) {
        // Ids with no matching child are ignored, and the listener is not called.
        val view = findViewById<View?>(itemId) ?: return
        if (selectedId == itemId) {
            listener?.onReselected(itemId)
        } else {
            // When the listener refuses, the previous item is checked again. Example: with 2
            // selected, a click on radio 5 checks it, the listener returns false, and
            // setCheckedState(view 2) unchecks 5 and checks 2 again. selectedId stays 2.
            if (listener != null && !listener!!.onSelected(itemId)) {
                findViewById<View>(selectedId)?.let {
                    setCheckedState(it)
                }
                return
            }
        }
        selectedId = itemId
        setCheckedState(view)
        // Focus moves to the item even when the selection is set from code rather than by a click.
        view.requestFocus()
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER)
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
    }

    private companion object {
        @JvmStatic
        private fun updateBackgroundVisibility(compoundButton: CompoundButton, isChecked: Boolean) {
            // The second argument is false, so making the background visible again does not
            // restart its drawable animation.
            compoundButton.background.setVisible(isChecked, false)
        }
    }
}
