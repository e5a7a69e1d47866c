/*
 * Shows TV providers in a RecyclerView, filtered by mode: promoted providers only, or all
 * providers whose name contains the search text. Each setter stores its value and rebuilds
 * filteredProviders, which backs the item count and binding. The mode also picks the row layout
 * for every row.
 */
package tv.accedo.one.app.authentication.pages.login.tve.integrated

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginProvidersViewModel.Mode
import tv.accedo.one.core.model.tve.Mvpd
import tv.accedo.one.core.resource.ResourceLoader
import garvetec.PromotedProviderViewHolder
import garvetec.ProviderAllViewHolder
import garvetec.ProviderViewHolder

internal class TveIntegratedLoginProvidersAdapter : RecyclerView.Adapter<ProviderViewHolder>() {

    private var allProviders: List<Mvpd> = emptyList()
    private val filteredProviders: ArrayList<Mvpd> = arrayListOf()
    private var mode = Mode.PROMOTED
    private var query = ""
    /**
     * Rebuilds the list from allProviders each time. PROMOTED ignores the query. ALL matches names
     * case-insensitively, so an empty query keeps every provider, and "fox" matches "FOX Sports".
     * The whole list is then redrawn.
     */
    private fun applyFilter() {
        filteredProviders.clear()
        val filtered = when (mode) {
            Mode.PROMOTED -> allProviders.filter { it.promoted }
            Mode.ALL -> allProviders.filter { it.name.contains(query, true) }
        }
        filteredProviders.addAll(filtered)
        notifyDataSetChanged()
    }

    //CONTRACT
    fun setQuery(query: String) {
        this.query = query
        applyFilter()
    }

    fun setProviders(providers: List<Mvpd>) {
        this.allProviders = providers
        applyFilter()
    }

    fun getMode(): Mode {
        return mode
    }

    fun setMode(value: Mode) {
        mode = value
        applyFilter()
    }

    private var onProviderClickListener: ((Mvpd) -> Unit)? = null
    fun setOnProviderClickListener(onClick: ((Mvpd) -> Unit)?) {
        onProviderClickListener = onClick
    }

    //OVERRIDES
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProviderViewHolder {
        // getItemViewType gives every row the mode's ordinal, so PROMOTED picks the promoted
        // holder and any other mode picks the list holder.
        return if (viewType == Mode.PROMOTED.ordinal) {
            PromotedProviderViewHolder(parent)
        } else {
            ProviderAllViewHolder(parent)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return mode.ordinal
    }

    override fun getItemCount(): Int {
        return filteredProviders.size
    }

    override fun onBindViewHolder(holder: ProviderViewHolder, position: Int) {
        val item = filteredProviders[position]
        holder.titleText.text = item.name

        // Rows that have a logo hide the title while the image loads. The title comes back only if
        // the load fails, so the name stays readable.
        holder.logoImage?.let {
            it.contentDescription = item.name
            holder.titleText.visibility = View.GONE
            ResourceLoader.loadImage(it, item.logoUrl, error = {
                holder.titleText.visibility = View.VISIBLE
            })
        }

        // The listener is set again on every bind. The click reads the current
        // onProviderClickListener, so a listener set after binding still receives the click.
        holder.itemView.setOnClickListener { onItemClick(item, it) }
    }

    private fun onItemClick(mvpd: Mvpd, view: View) {
        onProviderClickListener?.invoke(mvpd)
    }
}
