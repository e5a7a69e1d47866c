/*
 * Shows an icon component as an image view. Size and margins are fixed in the constructor, but no
 * drawable is set until a binding context arrives. Normal icons are drawn from the component's
 * value and its evaluated tint colour. Other subtypes treat the value as a dot-separated key path
 * into the binding variables, take a parental guidance entry from the list found there, and load
 * that named drawable with the entry's text as the content description.
 */
package app.dynamicui.aspectstack

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.binding.BindingDelegate
import tk.KeyPathException
import app.extensions.BindingLookups.getTheme
import app.extensions.dpToPx
import app.extensions.getParentalGuidanceIcon
import app.extensions.getValueByKeyPath
import app.extensions.iconNameWithStyle
import app.extensions.getDrawableByName
import app.extensions.parseColorOrZero
import app.extensions.setTintedDrawable
import actions.ButtonActions.ActionBindable
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.basic.IconComponent
import tv.accedo.one.core.model.components.isExplicitlySized
import tv.accedo.one.core.model.config.Theme
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils

class OneIconView(
    context: Context,
    private val oneIcon: IconComponent,
) : AppCompatImageView(context), ActionBindable {
    /**
     * iconSize is used as the height when the icon is not explicitly sized.
     */
    private val iconSize = context.dpToPx(oneIcon.size.value)
    private val contentHeight = context.dpToPx(ViewFactoryUtils.toDimension(context, oneIcon.contentHeight, 0))
    private val contentWidth = context.dpToPx(ViewFactoryUtils.toDimension(context, oneIcon.contentWidth, 0))
    private val iconBinder = BindingDelegate(this, oneIcon)

    init {
        id = generateViewId()
        val lp = when {
            // An explicitly sized icon uses the content width and height; otherwise the width
            // wraps the content and the height is iconSize.
            oneIcon.isExplicitlySized() -> ViewGroup.MarginLayoutParams(contentWidth, contentHeight)
            else -> ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconSize)
        }
        lp.setMargins(
            context.dpToPx(ViewFactoryUtils.toDimension(context, oneIcon.margins.left, 0)),
            context.dpToPx(ViewFactoryUtils.toDimension(context, oneIcon.margins.top, 0)),
            context.dpToPx(ViewFactoryUtils.toDimension(context, oneIcon.margins.right, 0)),
            context.dpToPx(ViewFactoryUtils.toDimension(context, oneIcon.margins.bottom, 0)),
        )
        layoutParams = lp
        // FIT_XY stretches the drawable to fill the bounds set above, together with
        // adjustViewBounds.
        scaleType = ImageView.ScaleType.FIT_XY
        adjustViewBounds = true
    }

    override fun refresh() {
        iconBinder.updateVisibility()
    }

    override suspend fun setBindingContext(bindingContext: BindingContext) {
        iconBinder.setBindingContext(bindingContext)
        // Visibility is bound first, and then the drawable is picked by subtype.
        if (oneIcon.subType == IconComponent.IconSubType.NORMAL) {
            setImageDrawable(ViewFactoryUtils.createIconDrawable(context, oneIcon.value, bindingContext.evaluate(oneIcon.color.colorValue).parseColorOrZero()))
        } else {
            val options: List<Any> = try {
                // A value containing template braces is evaluated first. The resulting path, for
                // example a.b.c, is split into the keys a, b and c.
                val keyPath: String = if (oneIcon.value.contains("{{")) {
                    bindingContext.evaluate(oneIcon.value)
                } else {
                    oneIcon.value
                }
                // A lookup that finds no list throws. That exception and any other failure in this
                // block give an empty list, so binding never fails because of a bad path.
                bindingContext.variables
                    .getValueByKeyPath(keyPath.split(".")) as? List<Any>
                    ?: throw KeyPathException("KeyPath lookup for path '${oneIcon.value}' has failed.")
            } catch (ex: Exception) {
                emptyList()
            }
            // The chosen entry's first value is the drawable name and its second value is the
            // content description.
            val iconEntry = (options as? List<Map<String, String>>).getParentalGuidanceIcon()
            // When there is no entry, the image is cleared and the content description is left
            // unchanged.
            when {
                iconEntry != null -> {
                    var iconName = iconEntry.first
                    // With the FILL theme style, the style is applied to the icon name before the
                    // drawable is looked up.
                    val iconStyle: Theme.IconType = DefaultBindingElement.getTheme().icon.parentalGuidance.style
                    if (iconStyle == Theme.IconType.FILL) {
                        iconName = iconName.iconNameWithStyle(iconStyle)
                    }

                    // The drawable is mutated before tinting, so the tint does not affect other
                    // users of the same drawable. If no drawable with that name is found, the
                    // image is cleared.
                    setImageDrawable(context.getDrawableByName(iconName)?.mutate()?.apply { setTint(bindingContext.evaluate(oneIcon.color.colorValue).parseColorOrZero()) })
                    contentDescription = iconEntry.second
                }
                else -> setImageDrawable(null)
            }
        }
    }

    /**
     * The icon has no children, so it only calls super.
     */
    override fun populate() {
        super.populate()
    }
}
