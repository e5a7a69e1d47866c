/*
 * Shared singleton mutable binding context with no elements of its own.
 */
package tv.accedo.one.core.databinding

import tk.MutableBindingContext

object DefaultBindingElement : MutableBindingContext()
