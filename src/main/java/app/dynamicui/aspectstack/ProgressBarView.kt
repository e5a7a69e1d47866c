/*
 * A ProgressBar whose value is read from the bound context on a 0 to 100 scale, with height and
 * margins taken from the component and converted from dp to pixels. A drawable built from the
 * progress color is installed once at construction, with its track at 20 percent opacity. After
 * that, visibility follows the component's binder.
 */
package app.dynamicui.aspectstack

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import app.binding.BindingDelegate
import app.binding.DrawableFactory
import actions.ButtonActions.ActionBindable
import theme.ButtonColors
import app.ui.style.ButtonStyles
import app.extensions.ViewUtils
import app.extensions.lookUp
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.basic.ProgressBarComponent
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils

class ProgressBarView(
    context: Context, val progressBarComponent: ProgressBarComponent
) :
    ProgressBar(context, null, 0, ButtonStyles.progressBarStyle),
    ActionBindable {

    private val componentBinder = BindingDelegate(this, progressBarComponent)

    init {
        id = View.generateViewId()
        // Each side's margin is scaled first and then converted from dp to pixels.
        val layoutParams: ViewGroup.MarginLayoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewUtils.dpToPx(context, progressBarComponent.height.value)
        ).apply {
            setMargins(
                ViewUtils.dpToPx(context, ViewFactoryUtils.scaledMargin(context, progressBarComponent.margins.left, 0)),
                ViewUtils.dpToPx(context, ViewFactoryUtils.scaledMargin(context, progressBarComponent.margins.top, 0)),
                ViewUtils.dpToPx(context, ViewFactoryUtils.scaledMargin(context, progressBarComponent.margins.right, 0)),
                ViewUtils.dpToPx(context, ViewFactoryUtils.scaledMargin(context, progressBarComponent.margins.bottom, 0))
            )
        }
        setLayoutParams(layoutParams)

        progressDrawable = DrawableFactory.createProgressDrawable(
            backgroundColor = ViewUtils.getViewColorWithOpacity(
                this,
                ButtonColors.progressColor,
                0.2f
            ),
            progressColor = ViewUtils.getViewColor(this, ButtonColors.progressColor),
            rounded = 2f
        )

        // With max at 100, the bound value acts as a percentage. The bar starts GONE, and no line
        // in this class sets it visible again, so showing it is left to componentBinder.
        max = 100
        visibility = GONE
    }

    override fun refresh() {
        componentBinder.updateVisibility()
    }

    override suspend fun setBindingContext(bindingContext: BindingContext) {
        componentBinder.setBindingContext(bindingContext)
        val valueTemplate = progressBarComponent.value
        // Only an Int result is used. A missing value, a string such as "42" or a decimal such as
        // 42.5 all set progress to 0.
        progress = lookUp(valueTemplate, bindingContext) as? Int ?: 0
    }

    override fun unbind() {
        super.unbind()
    }
}
