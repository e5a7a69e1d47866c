/*
 * Holds the separator layout that the adapter uses for every non-SKU row.
 */
package app.iap.ui

import androidx.recyclerview.widget.RecyclerView
import app.databinding.IapSeparatorViewBinding

class FallbackViewHolder(private val binding: IapSeparatorViewBinding) : RecyclerView.ViewHolder(binding.root)
