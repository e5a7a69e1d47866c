package app.plugins

/**
 * Implemented by an ads plugin whose stream holds inserted ads: maps positions between the stream
 * (content with ads) and the content alone, in milliseconds.
 */
interface PlaybackPositionMapper {
    fun mapStreamPosition(streamPositionMillis: Long): Long
    fun mapContentPosition(contentPositionMillis: Long): Long
}
