/*
 * Shows a row of channels in a RecyclerView and maps each adapter position onto the channel list
 * by modulo. When the schedule properties ask channels to repeat, the same channels appear many
 * times in a row. setChannels fills the list, and getCenterPosition gives a starting position in
 * the middle of the repeated range. A tap marks one position as selected (activated) and passes
 * the channel index to the listener. Each row shows the channel image, or a coloured placeholder
 * with the channel title when the image fails to load.
 */
package app.guide.ui

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ProgramListChannelBinding
import app.extensions.BindingLookups
import app.extensions.inflater as layoutInflater
import app.extensions.getColor as resolveColor
import app.ui.style.ButtonTextStyles
import app.ui.style.ButtonStyles.getViewHolderColor
import com.farmjournalradio.my.farm.radio.R
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.Schedule
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.resource.ResourceLoader

class ChannelAdapter(
    private val properties: Schedule.Properties,
    private val bindingContext: BindingContext,
    private val channelClickListener: ChannelClickListener
) : RecyclerView.Adapter<ChannelViewHolder>() {

    private val channels = mutableListOf<ContentItem>()
    private var selectedPosition = RecyclerView.NO_POSITION

    // Repeating channels are shown as a long list that wraps around the channel set
    private val loopCount: Int = if (properties.channelsRepeat) 5000 else 1

    fun setChannels(channels: List<ContentItem>): ChannelAdapter {
        this.channels.clear()
        this.channels.addAll(channels)
        notifyDataSetChanged()
        return this
    }

    /**
     * Rebinds the old row and the new row, so the activated state moves from one to the other.
     */
    fun setSelectedPosition(position: Int) {
        notifyItemChanged(selectedPosition)
        selectedPosition = position
        notifyItemChanged(position)
    }

    /**
     * With 3 channels and loopCount 5000 this returns 3 * 2500 = 7500, and 7500 modulo 3 is 0, so
     * the centre falls on the first channel with thousands of rows on each side; without
     * repetition it returns 0.
     */
    fun getCenterPosition(): Int {
        return (channels.size * (loopCount / 2))
    }

    override fun getItemCount(): Int {
        return (channels.size * loopCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val holder = ChannelViewHolder(
            ProgramListChannelBinding.inflate(parent.context.layoutInflater, parent, false)
        )

        ButtonTextStyles.applyCornerRadius(
            holder.binding.root,
            properties.channelCornerRadius
        )

        holder.binding.title.setTextColor(
            getViewHolderColor(holder, R.color.buttonPrimaryForeground)
        )

        // The position is read from the holder at click time and not captured here, because the
        // holder is reused for other positions.
        holder.binding.root.setOnClickListener { view ->
            setSelectedPosition(holder.bindingAdapterPosition)

            // The listener gets the channel index rather than the adapter position: with 3
            // channels, a tap on row 7502 reports 2.
            channelClickListener.onChannelClick(
                view,
                holder.absoluteAdapterPosition % channels.size
            )
        }

        return holder
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = channels[position % channels.size]
        val context = bindingContext.plusElement(channel)
        holder.itemView.isActivated = (selectedPosition == position)

        with(holder.binding) {
            // Cleared first so a reused holder never keeps its previous channel's title; the title
            // is set again only when the image fails to load.
            title.text = ""
            val image = with(BindingLookups) { context.getUrlOrText(properties.channelImage) }
            // The tag holds the last image source that loaded, so rebinding a holder to the same
            // channel skips the reload; an error clears the tag so the next bind tries again.
            if (this.image.tag != image) {
                ResourceLoader.loadImage(
                    this.image,
                    image,
                    crossFade = true,
                    done = {
                        this.image.tag = image
                    },
                    error = {
                        this.image.tag = null
                        this.image.setImageDrawable(
                            ColorDrawable(
                                root.resolveColor(
                                    R.color.buttonPrimaryBackground
                                )
                            )
                        )

                        this.title.text = context.evaluate(properties.channelTitle)
                    }
                )
            }
        }
    }

    interface ChannelClickListener {
        fun onChannelClick(view: View, position: Int)
    }
}
