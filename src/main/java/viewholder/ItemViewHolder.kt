/*
 * Wraps a cell view. Binding and refresh reach the view only when it implements ActionBindable and
 * are skipped without error for any other view.
 */
package viewholder

import android.view.View
import actions.ButtonActions.ActionBindable
import androidx.recyclerview.widget.RecyclerView
import tv.accedo.one.core.databinding.BindingContext

/** Holds a slider cell built by the view factory, and binds it to its item. */
class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun itemType() = itemViewType

    suspend fun bind(bindingContext: BindingContext) {
        (itemView as? ActionBindable)?.setBindingContext(bindingContext)
    }

    /** Applies the bound visibility, which also shows a recycled cell again. */
    fun onBound() {
        (itemView as? ActionBindable)?.refresh()
    }
}
