/*
 * Decides from a component's visibility condition whether its view is shown, then applies that to
 * the view. setBindingContext evaluates the condition off the main thread and stores VISIBLE or
 * GONE in savedVisibility. applyVisibility lets a subclass store its own value instead.
 * updateVisibility then writes the stored value to the view, moving focus off it first when it is
 * being hidden.
 */
package app.binding

import android.graphics.Rect
import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import actions.ButtonActions
import tk.ConditionEvaluator
import tk.ConditionEvaluator.EvaluationException
import app.extensions.clearFocusWithinRoot
import logging.Logger
import app.ui.style.screenRect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.OneComponent

open class VisibilityDelegate(
    val view: View,
    val oneComponent: OneComponent,
) : ButtonActions.OneBindingDelegate {

    /**
     * Visibility initially taken from the view, but potentially
     * changed by conditional visibility.
     */
    var savedVisibility = view.visibility
    var bindingContext: BindingContext? = null

    override fun updateVisibility() {
        // Acts only on a change, and moves focus aside before the new visibility is set.
        if (view.visibility != savedVisibility) {
            moveFocusAside()
            view.visibility = savedVisibility
        }
        view.isEnabled = true
    }

    fun moveFocusAside() {
        // A view that stays shown keeps its focus.
        if (savedVisibility == View.VISIBLE) return
        val lostFocus = view.findFocus() ?: return
        val root = lostFocus.rootView as ViewGroup
        val screenRect = lostFocus.screenRect
        val heuristicLocation = Rect(screenRect)

        // For a focused rect from 100 to 300, the search rect spans 301 to 501, so a leftward
        // search can land on the old position or on views left of it.
        val spacing = 1

        // Shift the rect one width to the right, then search leftwards from there
        heuristicLocation.set(
            screenRect.left + screenRect.width() + spacing,
            screenRect.top,
            screenRect.right + screenRect.width() + spacing,
            screenRect.bottom
        )
        lostFocus.clearFocusWithinRoot()
        // Posting lets updateVisibility finish hiding the view first, so the search cannot pick
        // the view's own descendants.
        view.post {
            FocusFinder.getInstance()
                .findNextFocusFromRect(root, heuristicLocation, View.FOCUS_LEFT)
                ?.requestFocus()
        }
    }

    fun templateComponent() = oneComponent

    fun updateBindingContext(bindingContext: BindingContext) {
        this.bindingContext = bindingContext
    }

    /** Keeps a visibility worked out by a subclass, for the next [updateVisibility] to apply. */
    fun applyVisibility(visibility: Int) {
        savedVisibility = visibility
    }

    override suspend fun setBindingContext(bindingContext: BindingContext) {
        this.bindingContext = bindingContext

        val condition = oneComponent.visibility
        // A null condition means visible and a false result means GONE.
        savedVisibility = withContext(Dispatchers.Default) {
            try {
                if (condition == null ||
                    with(ConditionEvaluator) { condition.evaluate(bindingContext + DefaultBindingElement) }
                ) View.VISIBLE
                else View.GONE
            } catch (e: EvaluationException) {
                Logger.log(
                    "Conditional visibility evaluation failed. Falling back to invisible.\n" +
                        "Condition: ${oneComponent.visibility}\n" +
                        "Reason: ${e.message}"
                )
                // A failed evaluation hides the view instead of throwing.
                View.GONE
            }
        }
    }
}
