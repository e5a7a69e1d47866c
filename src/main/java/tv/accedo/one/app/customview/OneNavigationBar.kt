/*
 * Wraps a Toolbar inside a FrameLayout. Its centre holds a title text and an image, and only one
 * of them shows at a time. setStyle sets the background and the centre item from a NavBar style,
 * and setup adds a back button. Text values pass through a BindingContext before they are shown,
 * and action items are added at the toolbar's end.
 */
package tv.accedo.one.app.customview

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.extensions.ViewUtils
import com.farmjournalradio.my.farm.radio.R
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.NavBar
import tv.accedo.one.core.resource.ResourceLoader

/**
 * A screen's top bar: a toolbar with a centre item (a title or an image), action items at its end,
 * and a background styled as opaque or as a gradient over the content.
 */
class OneNavigationBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The toolbar is the frame's only child; it fills the width and wraps its height.
     */
    val toolbar: Toolbar = Toolbar(context).also {
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    private val titleView = AppCompatTextView(context).apply {
        setTextColor(ViewUtils.resolveColor(context, R.color.pageHeadingForeground))
        gravity = Gravity.CENTER
        maxLines = 1
    }

    private val imageView = ImageView(context).apply { adjustViewBounds = true }

    init {
        val center = Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        toolbar.addView(titleView, center)
        // A copy of the same params, so each centred view has its own params object.
        toolbar.addView(imageView, Toolbar.LayoutParams(center))
        // Starts hidden; the default style applied below decides which centre view shows.
        imageView.isVisible = false
        // The subtitle uses the title's colour.
        toolbar.setSubtitleTextColor(titleView.currentTextColor)
        // Applies the default style, so the bar has a background before any setStyle call.
        applyStyle(NavBar.NavBarStyle())
    }

    /** The title shown in the centre, with the up button that goes back. */
    fun setup(owner: LifecycleOwner, title: String) {
        setTitle(owner, title)
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        // The back icon is tinted with the title colour.
        toolbar.navigationIcon?.setTint(titleView.currentTextColor)
        // Pressing the icon triggers back on the activity that hosts this view, if one is found.
        toolbar.setNavigationOnClickListener { ViewUtils.findActivity(context)?.onBackPressed() }
    }

    /**
     * Gives an empty title with the back button.
     */
    fun setup(fragment: Fragment) = setup(fragment.viewLifecycleOwner, "")

    fun setTitle(owner: LifecycleOwner, title: String) =
        setTitleItem(NavBar.NavBarStyle.Item(NavBar.NavBarStyle.Item.TEXT, title), DefaultBindingElement)

    fun update(title: String?, subtitle: String?, bindingContext: BindingContext) {
        setTitleItem(NavBar.NavBarStyle.Item(NavBar.NavBarStyle.Item.TEXT, title.orEmpty()), bindingContext)
        // A null subtitle clears the one shown.
        toolbar.subtitle = subtitle?.let { bindingContext.evaluate(it) }
    }

    /** Shows [item] in the centre: a text, an image from its (evaluated) URL, or nothing. */
    fun setTitleItem(item: NavBar.NavBarStyle.Item, bindingContext: BindingContext) {
        // The text is set even when the title view is hidden, so switching to TEXT later shows the
        // last value.
        val value = bindingContext.evaluate(item.value)
        titleView.isVisible = item.type == NavBar.NavBarStyle.Item.TEXT
        // An IMAGE item with an empty evaluated URL hides both views, leaving the centre blank.
        imageView.isVisible = item.type == NavBar.NavBarStyle.Item.IMAGE && value.isNotEmpty()
        titleView.text = value
        if (imageView.isVisible) ResourceLoader.loadImage(imageView, value)
    }

    /** Adds a text action at the end of the bar and returns its view. */
    fun addActionItem(item: NavBar.NavBarStyle.Item, bindingContext: BindingContext): View =
        AppCompatTextView(context).also {
            it.text = bindingContext.evaluate(item.value)
            it.setTextColor(ViewUtils.resolveColor(context, R.color.pageHeadingForeground))
            it.isFocusable = true
            // Each call adds a new view and never removes old ones; END gravity places it at the
            // toolbar's end.
            toolbar.addView(it, Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
        }

    fun setStyle(style: NavBar.NavBarStyle, bindingContext: BindingContext) {
        // The gradient runs from the opaque colour at the top to 0, which is fully transparent, at
        // the bottom.
        background = if (style.background == NavBar.NavBarStyle.Background.GRADIENT) {
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(ViewUtils.resolveColor(context, R.color.navigationBarOpaqueBackground), 0)
            )
        } else {
            GradientDrawable().apply { setColor(ViewUtils.resolveColor(context, R.color.navigationBarOpaqueBackground)) }
        }
        // Setting a style also replaces the centre item with the style's own.
        setTitleItem(style.center, bindingContext)
    }

    fun applyStyle(style: NavBar.NavBarStyle) = setStyle(style, DefaultBindingElement)
}
