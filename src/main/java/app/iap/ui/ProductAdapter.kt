/*
 * Shows store products in a RecyclerView. setItems replaces the rows, and getItemViewType maps
 * each SkuItem to TYPE_SKU and every other item to 0, which onCreateViewHolder turns into a card
 * or a separator. onBindViewHolder fills each card from its SKU details and sizes it to 80% of the
 * RecyclerView's current width. Only on television devices does binding attach focus styling and
 * forward focus and click events, with the bound position, to the caller's listeners.
 */
package app.iap.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.databinding.IapCardviewBinding
import app.databinding.IapSeparatorViewBinding
import app.extensions.dpToPxInt
import app.extensions.getPeriodLocalizationKey
import app.extensions.isTelevision
import app.ui.style.ButtonTextStyles

class ProductAdapter(private val recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Edits made here directly are not shown until the adapter is notified; setItems does that.
     */
    val items: ArrayList<ProductItem> = arrayListOf()
    /**
     * Both listeners may stay null and are only ever invoked from handlers attached on television
     * devices.
     */
    private var onItemFocusListener: ((Int, View, Boolean) -> Unit)?=null
    private var onItemClickListener: ((Int, View) -> Unit)? = null

    companion object {
        /**
         * Any item that is not a SkuItem gets view type 0 and a separator holder.
         */
        const val TYPE_SKU = 1
    }

    /**
     * A focused card is fully opaque, scaled 5% about its centre and raised 5dp; an unfocused card
     * is at 70% opacity, unscaled and flat. The pivot comes from the measured size, which is 0
     * before the first measure.
     */
    private fun applyFocusStyle(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            view.alpha = 1.0f
            view.pivotX = view.measuredWidth.toFloat() / 2
            view.pivotY = view.measuredHeight.toFloat() / 2
            view.scaleX = 1.05f
            view.scaleY = 1.05f
            view.translationZ = view.context.dpToPxInt(5).toFloat()
        } else {
            view.alpha = .7f
            view.pivotX = view.measuredWidth.toFloat() / 2
            view.pivotY = view.measuredHeight.toFloat() / 2
            view.scaleX = 1.0f
            view.scaleY = 1.0f
            view.translationZ = 0f
        }
    }

    /**
     * The style is applied before the caller's listener runs, so the listener sees the styled
     * view.
     */
    private fun handleFocusChange(position: Int, view: View, hasFocus: Boolean) {
        applyFocusStyle(view, hasFocus)
        onItemFocusListener?.invoke(position, view, hasFocus)
    }

    private fun handleItemClick(position: Int, view: View) {
        onItemClickListener?.invoke(position, view)
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException from the list.
     */
    fun getItem(position: Int): ProductItem {
        return items[position]
    }

    fun setOnItemClickListener(onItemClickListener: ((Int, View) -> Unit)?) {
        this.onItemClickListener = onItemClickListener
    }

    fun setOnItemFocusListener(onItemFocusListener: ((Int, View, Boolean) -> Unit)?) {
        this.onItemFocusListener = onItemFocusListener
    }

    fun setItems(items: List<ProductItem>) {
        this.items.clear()
        this.items.addAll(items)
        // This redraws every row with no item animations.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is SkuItem -> TYPE_SKU
            else -> 0
        }
    }

    /**
     * Items that are not SkuItem, and holders that are not ProductViewHolder, are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This is 0 before the RecyclerView is laid out, which gives the card zero width.
        val adapterWidth: Int = recyclerView.width
        val item: Any = items[position]
        if (item is SkuItem) {
            val label =  item.getSkuDetails().getPeriodLocalizationKey()
            if (holder is ProductViewHolder) {
                val cardView = holder.itemView
                holder.binding.textPrice.text = item.getSkuDetails().price
                holder.binding.textMessage.text = item.getSkuDetails().description
                holder.binding.textHeader.text = item.getSkuDetails().title
                val period: TextView = holder.binding.textPeriod
                // An empty label hides the period view; a label L shows as " / L" after the price.
                if (label.isNotEmpty()) {
                    period.text = " / $label"
                    period.visibility = View.VISIBLE
                } else {
                    period.visibility = View.GONE
                }
                // Width is 80% of the RecyclerView width, for example 1280px gives 1024px;
                // dividing by 1 changes nothing.
                val layoutParams = RecyclerView.LayoutParams(
                    (adapterWidth.toFloat() * .8f / 1).toInt(),
                    RecyclerView.LayoutParams.MATCH_PARENT
                )
                cardView.layoutParams = layoutParams
                if (cardView.context.isTelevision()) {
                    // A recycled card is restyled for its current focus rather than keeping the
                    // previous row's look.
                    applyFocusStyle(cardView, cardView.isFocused)
                    // Each bind replaces the listeners, so the captured position is the row now
                    // shown.
                    cardView.setOnFocusChangeListener { view, hasFocus ->
                        handleFocusChange(position, view, hasFocus)
                    }
                    cardView.setOnClickListener { view ->
                        handleItemClick(position, view)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_SKU) {
            // This inflates without a parent, so the root's XML layout params are dropped;
            // onBindViewHolder sets them explicitly.
            val binding = IapCardviewBinding.inflate(LayoutInflater.from(parent.context))
            holder = ProductViewHolder(binding)
            // The layout root must be a ConstraintLayout, or this cast throws.
            ButtonTextStyles.applyCornerRadius(holder.binding.root as ConstraintLayout,30)
        } else {
            val binding = IapSeparatorViewBinding.inflate(LayoutInflater.from(parent.context))
            holder = FallbackViewHolder(binding)
        }
        return holder
    }

}
