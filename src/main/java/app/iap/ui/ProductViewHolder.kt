/*
 * Exposes the card binding so the adapter can set price, description, title and period.
 */
package app.iap.ui

import androidx.recyclerview.widget.RecyclerView
import app.databinding.IapCardviewBinding

class ProductViewHolder(val binding: IapCardviewBinding) : RecyclerView.ViewHolder(binding.root)
