/*
 * Renders one TextComponent as a text view that takes part in action binding. Construction fixes
 * layout and styling, tags the view with the component id and hides it. setBindingContext hands
 * the context to the visibility delegate, then fills in the text and an optional colour; refresh
 * re-evaluates visibility alone and leaves the text as it was.
 */
package app.dynamicui.aspectstack

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import actions.ButtonActions.ActionBindable
import androidx.appcompat.widget.AppCompatTextView
import app.binding.BindingDelegate
import app.extensions.getTextStyleRes
import app.extensions.parseColorOrZero
import app.ui.style.ButtonTextStyles
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.basic.TextComponent
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils

/**
 * Text built from a TextComponent: style, lines and alignment are fixed at construction; the text
 * and its colour are evaluated against each binding context.
 */
class OneTextView(
    context: Context,
    private val textComponent: TextComponent,
) : AppCompatTextView(context), ActionBindable {
    private val visibilityDelegate = BindingDelegate(this, textComponent)

    init {
        // generateViewId gives each instance a fresh id, so several of these views in one layout
        // never share an id.
        id = generateViewId()
        tag = textComponent.id
        // Starts hidden; the visibility delegate shows it once bound.
        visibility = GONE
        layoutParams = ViewFactoryUtils.createLayoutParams(
            context, textComponent.relativeSizes, textComponent.margins, textComponent.weight
        )
        ButtonTextStyles.applyTextStyle(this, textComponent.textClass.getTextStyleRes())
        gravity = ViewFactoryUtils.gravityFor(textComponent.alignment)
        maxLines = textComponent.maxLines
        // Combined with maxLines, text longer than the allowed lines ends in an ellipsis.
        ellipsize = TextUtils.TruncateAt.END
    }

    override fun refresh() {
        visibilityDelegate.updateVisibility()
    }

    override suspend fun setBindingContext(bindingContext: BindingContext) {
        visibilityDelegate.setBindingContext(bindingContext)
        // Evaluated twice: a binding such as {{container.title}} may itself yield a template.
        text = bindingContext.evaluate(bindingContext.evaluate(textComponent.value))
        // A transparent colour (the unset default, "#FFFFFF00") keeps the text style's colour.
        bindingContext.evaluate(textComponent.color.colorValue).parseColorOrZero().let {
            // A parsed value of 0 also has alpha 0, so it leaves the style's colour in place as
            // well.
            if (Color.alpha(it) != 0) setTextColor(it)
        }
    }
}
