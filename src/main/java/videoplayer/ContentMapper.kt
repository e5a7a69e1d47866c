/*
 * Holds stateless mapping helpers for the player screen. They pick the item that plays, convert a
 * saved position to milliseconds, compare the playhead with the end marker and fill the up-next
 * cell views. Every result comes only from the arguments, and nothing is kept between calls.
 */
package videoplayer

import android.widget.ImageView
import android.widget.TextView
import app.extensions.BindingLookups.getUrlOrText
import app.player.PluginLoader
import app.player.getContentPositionSeconds
import app.repository.PlaybackItem
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.PlaybackDescriptor
import tv.accedo.one.core.resource.ResourceLoader

/**
 * Maps the playback item and the next items onto what the player screen shows and reports.
 */
object ContentMapper {
    /** The item that plays: the episode picked for a collection, else the requested item. */
    fun toContentItem(item: PlaybackItem): ContentItem = item.contentItemPlayed ?: item.contentItem

    /** Where playback resumes, in milliseconds: 0 for a finished item. */
    fun toWatchedPosition(watched: PlaybackDescriptor.Watched): Long =
        if (watched.progress.finished) 0L else watched.progress.seconds * 1000L

    /** Whether the playing position has reached the descriptor's end marker (the credits). */
    fun isCurrentItem(player: PluginLoader.Player, markers: PlaybackDescriptor.Markers): Boolean =
        markers.end > 0 && player.getContentPositionSeconds(player.videoPlayer.currentPosition.toLong()) >= markers.end

    /**
     * Shows a next item: its title, the episode line (the word and the item's episode number; none
     * for an item that is no episode) and the poster, [placeholder] (an image template bound to the
     * item) first.
     */
    fun bindUpNextItem(item: ContentItem, title: TextView, posterView: ImageView, placeholder: String, additionalInfo: TextView) {
        // The item is added as an element to the default binding context, so both the translation
        // and the placeholder template resolve against it.
        val context = DefaultBindingElement.plusElement(item)
        title.text = item.title.orEmpty()
        // Episode number 4 gives the translated word, a space and 4. A null episode number gives
        // an empty line, which also clears any text left from the previous item.
        additionalInfo.text = item.episodeNumber?.let { "${context.translate("metadata.episode")} $it" }.orEmpty()
        // A blank template is skipped. If the template resolves to null, the thumbnail is tried
        // and then the poster.
        val image = placeholder.takeIf { it.isNotBlank() }?.let { context.getUrlOrText(it) }
            ?: item.imageThumbnail?.toString() ?: item.imagePoster?.toString()
        // When no image is found, loadImage is not called and the view keeps whatever it showed
        // before.
        image?.let { ResourceLoader.loadImage(posterView, it) }
    }
}
