/*
 * Builds a vertical, centered empty-state panel from an inflated binding that holds an icon, a
 * title, a description and a button. Outside the layout editor, the init block pads the sides and
 * reads the styled XML attributes. It then applies one default color and a primary button design.
 * The setters let callers change the texts, the icon and the button afterwards, each one also
 * deciding whether its view is shown.
 */
package tv.accedo.one.app.customview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.farmjournalradio.my.farm.radio.R
import app.databinding.NoResultViewBinding
import app.extensions.ViewUtils
import app.ui.style.applyDesign
import tv.accedo.one.core.model.components.basic.ButtonComponent

/**
 * A standard view to show when no search results are available.
 */
class NoResultView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStylesRes: Int = 0) : LinearLayout(context, attrs, defStyleAttr, defStylesRes) {

    /**
     * Declared before the init block so the binding already exists when init reads attributes into
     * its views and styles them.
     */
    private val binding: NoResultViewBinding = NoResultViewBinding.inflate(ViewUtils.getLayoutInflater(context), this)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        // Do not process drawables in AndroidStudio editor
        if (!isInEditMode) {
            // 53 dp of padding on the left and right; top and bottom padding stay zero.
            setPadding(ViewUtils.dp(context, 53), 0, ViewUtils.dp(context, 53), 0)

            attrs?.let {
                // Attributes are resolved against the given default style attribute and resource.
                // Each value is applied only when hasValue reports it is set, so unset attributes
                // leave the layout's own content.
                context.obtainStyledAttributes(it, R.styleable.NoResultView, defStyleAttr, defStylesRes).apply {
                    try {
                        if (hasValue(R.styleable.NoResultView_iconDrawableResName)) {
                            binding.icon.setImageDrawable(getDrawable(R.styleable.NoResultView_iconDrawableResName))
                        }

                        if (hasValue(R.styleable.NoResultView_title)) {
                            binding.title.text = getString(R.styleable.NoResultView_title)
                        }

                        if (hasValue(R.styleable.NoResultView_description)) {
                            binding.description.text = getString(R.styleable.NoResultView_description)
                        }
                    } finally {
                        // Recycled in finally so the typed array is released even if reading a
                        // value throws.
                        recycle()
                    }
                }
            }

            // Default styling
            val primaryContent = ViewUtils.resolveColor(context, R.color.pageHeadingForeground)
            // A single resolved color is used for both texts and as the icon's tint.
            binding.description.setTextColor(primaryContent)
            binding.title.setTextColor(primaryContent)
            binding.icon.setColorFilter(primaryContent)
            binding.icon.setImageDrawable(ViewUtils.getDrawableByName(context, "empty_search_results"))
            binding.button.applyDesign(ButtonComponent.Design.PRIMARY)
        }
    }

    /**
     * Toggle whether button should be shown or hidden.
     */
    fun setButton(text: String?, action: View.OnClickListener?) {
        with(binding.button) {
            setText(text)
            // A null action hides the button, but the text is still assigned.
            isVisible = action != null
            setOnClickListener(action)
        }
    }

    /**
     * Sets the description text.
     */
    fun setDescription(text: String?) {
        binding.description.text = text
    }

    /**
     * Sets the drawable for the icon.
     * To remove the icon use <code>null</code>
     */
    @Suppress("unused")
    fun setIconDrawable(drawable: Drawable?) {
        with(binding.icon) {
            // A null drawable hides the icon view, so it takes no space in the layout.
            isVisible = drawable != null
            setImageDrawable(drawable)
        }
    }

    /**
     * Sets the title text and shows/hides title depending on if text is set.
     */
    fun setTitle(text: String?) = with(binding.title) {
        setText(text)
        // Null, empty or whitespace-only text hides the title; for example, "  " hides it and "No
        // items" shows it.
        isVisible = text != null && !text.isBlank()
    }
}
