/*
 * Forwards clicks on a view to an optional action, passing the listener the most recently set
 * binding context plus the default binding element; setBindingContext stores that context and
 * makes the view focusable only when an action exists.
 */
package app.binding

import android.view.View
import actions.ButtonActions.ActionBindable
import actions.ButtonActions.ActionListener
import tk.ElementFactory
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.OneAction

class ActionClickBinding(
    private val view: View,
    private val action: OneAction?,
    private val actionListener: ActionListener
) : ActionBindable {

    private var bindingContext: BindingContext = ElementFactory.createContext()

    init {
        if (action != null) {
            // With a null action no click listener is installed, so clicks do nothing.
            view.setOnClickListener(::onViewClicked)
        }
    }

    private fun onViewClicked(view: View) {
        action?.let { actionListener.handleAction(it, bindingContext.plusContext(DefaultBindingElement)) }
    }

    override fun unbind() {}

    override suspend fun setBindingContext(bindingContext: BindingContext) {
        this.bindingContext = bindingContext
        view.isFocusable = action != null
    }
}
