/*
 * Bundles what playback of one content item needs: playback info, markers, watched state, optional
 * refs and events, the content item, and an optional separately played item.
 */
package app.repository

import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.Events
import tv.accedo.one.core.model.content.PlaybackDescriptor

data class PlaybackItem(
    val playbackInfo: PlaybackDescriptor.PlaybackInfo,
    val markers: PlaybackDescriptor.Markers,
    val watched: PlaybackDescriptor.Watched,
    val refs: PlaybackDescriptor.Refs?,
    val events: Events?,
    val contentItem: ContentItem,
    val contentItemPlayed: ContentItem?
)
