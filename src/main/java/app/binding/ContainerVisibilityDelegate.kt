/*
 * Computes a view's visibility from two optional conditions, one on the template component and one
 * on the container component, and applies it. The context is stored first, then both conditions
 * are evaluated off the main thread against that context plus the default binding element; a
 * missing condition counts as visible, and the view is shown only when both pass.
 */
package app.binding

import android.view.View
import tk.ConditionEvaluator
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.OneComponent

class ContainerVisibilityDelegate(
    view: View,
    templateComponent: OneComponent,
    private val containerComponent: OneComponent?
): BindingDelegate(view, templateComponent) {

    override suspend fun setBindingContext(bindingContext: BindingContext) {
        updateBindingContext(bindingContext)

        val templateVisibility = templateComponent().visibility
        val containerVisibility = containerComponent?.visibility

        // Evaluation runs on Dispatchers.Default; applyVisibility is called after withContext
        // returns, back on the caller's dispatcher.
        val visibility = withContext(Dispatchers.Default) {
            try {
                val templateVisible = when (templateVisibility) {
                    null -> true
                    else -> with(ConditionEvaluator) { templateVisibility.evaluate(bindingContext.plusContext(DefaultBindingElement)) }
                }
                val containerVisible = when (containerVisibility) {
                    null -> true
                    else -> with(ConditionEvaluator) { containerVisibility.evaluate(bindingContext.plusContext(DefaultBindingElement)) }
                }
                when {
                    templateVisible && containerVisible -> View.VISIBLE
                    else -> View.GONE
                }
            } catch (exception: ConditionEvaluator.EvaluationException) {
                Logger.warn("Conditional visibility evaluation failed for the container. " +
                        "Falling back to invisible.\n" +
                        "TemplateCondition: ${templateComponent().visibility}\n" +
                        "ContainerCondition: ${containerComponent?.visibility}" +
                        "\nReason: ${exception.message}")
                View.GONE
            }
        }

        applyVisibility(visibility)
    }
}
