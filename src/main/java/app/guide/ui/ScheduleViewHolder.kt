/*
 * Holds the inflated schedule row binding for ScheduleAdapter.
 */
package app.guide.ui

import androidx.recyclerview.widget.RecyclerView
import app.databinding.ProgramListScheduleBinding

class ScheduleViewHolder(val binding: ProgramListScheduleBinding) :
    RecyclerView.ViewHolder(binding.root)
