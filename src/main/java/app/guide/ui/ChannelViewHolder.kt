/*
 * Holds the inflated channel row binding for ChannelAdapter.
 */
package app.guide.ui

import androidx.recyclerview.widget.RecyclerView
import app.databinding.ProgramListChannelBinding

class ChannelViewHolder(val binding: ProgramListChannelBinding) : RecyclerView.ViewHolder(binding.root)
