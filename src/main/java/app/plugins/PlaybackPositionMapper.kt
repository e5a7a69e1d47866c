/*
 * Three conversions, each taking and returning milliseconds; implementations decide the mapping,
 * and nothing here requires the first two to be exact inverses.
 */
package app.plugins

/**
 * Implemented by an ads plugin whose stream holds inserted ads: maps positions between the stream
 * (content with ads) and the content alone, in milliseconds.
 */
interface PlaybackPositionMapper {
    fun mapStreamPosition(streamPositionMillis: Long): Long
    fun mapContentPosition(contentPositionMillis: Long): Long

    /** Maps a stream timestamp (live playback), in milliseconds, to the one shown to the viewer. */
    fun mapPosition(timestampMs: Long): Long
}
