/*
 * Separate singleton mutable binding context, also created with no elements.
 */
package tv.accedo.one.core.databinding

import tk.MutableBindingContext

object EmptyBindingElement : MutableBindingContext()
