/*
 * Holds a serializable watch-next configuration made of an on/off flag, a key and a set of field
 * mappings; because every property has a default, any key absent from the input decodes to that
 * default.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

/**
 * By default the feature is disabled and the key is empty.
 */
@Serializable
data class WatchNext(
    val enabled: Boolean = false,
    val key: String = "",
    val properties: Properties = Properties(),
) {

    /**
     * Most defaults are brace-wrapped templates over item paths, but posterImage, rating and genre
     * are bare paths without braces.
     */
    @Serializable
    data class Properties(
        val itemId: String = "{{item.id}}",
        val title: String = "{{item.title}}",
        val description: String = "{{item.shortDescription}}",
        val subType: String = "{{item.subtype}}",
        val duration: String = "{{item.video.duration}}",
        val posterImage: String = "item.images.still.wide",
        val releaseDate: String = "{{item.releaseDate}}",
        val rating: String = "item.video.parentalRatings",
        val genre: String = "item.genres",
        val seriesId: String = "{{item.tvShow.id}}",
        val seriesName: String = "{{item.tvShow.title}}",
        val seasonId: String = "{{item.tvShowSeason.id}}",
        val seasonTitle: String = "{{item.tvShowSeason.title}}",
        val seasonNumber: String = "{{item.tvShowSeason.season.number}}",
        val next: String = "{{item.refs.next}}",
    )
}
