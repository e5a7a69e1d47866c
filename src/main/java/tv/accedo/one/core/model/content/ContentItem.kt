/*
 * Wraps one content record as a mutable String-keyed map and exposes typed, read-only views of its
 * nested fields. ContentItemSerializer decodes the JSON into a map, and the constructor copies it
 * in. Every property walks the nested structure again on each read through the private get
 * helpers, which hand off to getKeyed and getIndexed. When a path is absent or holds another type,
 * the property falls back to null, an empty string, false, 0 or a default object. Nothing is
 * cached, so a change to the map shows in the next read.
 */
package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable
import tk.KeyedElement
import logging.Logger
import app.extensions.createIsoFormat

@Serializable(with = ContentItemSerializer::class)
class ContentItem(contentMap: Map<String, Any> = mapOf()) : HashMap<String, Any>(), KeyedElement {

    /**
     * putAll copies the entries, so later changes to contentMap do not reach this item and the
     * reverse holds too.
     */
    init {
        putAll(contentMap)
    }

    override val dictionary: ContentItem
        get() = this

    override val rootKey: String
        get() = "item"

    val type: String
        get() = dictionary["type"] as? String ?: ""

    val description: String?
        get() = dictionary["description"] as? String

    /**
     * Going through toString lets an Int or a numeric String both parse, but text that is not a
     * plain integer, such as "3.0", makes toInt throw.
     */
    val episodeNumber: Int?
        get() = get(dictionary["episode"], "number")?.toString()?.toInt()

    val id: String
        get() = dictionary["id"] as? String ?: ""

    /**
     * Path is images.poster.portrait[0].url, and the value is returned uncast, in whatever type
     * the map holds.
     */
    val imagePoster: Any?
        get() = get(get(get(get(dictionary["images"], "poster"), "portrait"), 0), "url")

    val imageStill: Any?
        get() = get(get(get(get(dictionary["images"], "still"), "landscape"), 0), "url")

    val imageThumbnail: Any?
        get() = get(get(get(get(dictionary["images"], "thumbnail"), "portrait"), 0), "url")

    /**
     * Reads links.parents.trailer.id and gives an empty string when any step is missing or the id
     * is not a String.
     */
    val parentId: String
        get() = get(get(get(dictionary["links"], "parents"), "trailer"), "id") as? String
            ?: ""

    val parentType: String
        get() = get(get(get(dictionary["links"], "parents"), "trailer"), "type") as? String
            ?: ""

    val playableAfterBroadcast: Boolean
        get() = get(dictionary["schedule"], "playableAfterBroadcast") as? Boolean
            ?: false

    val playableBeforeBroadcast: Boolean
        get() = get(dictionary["schedule"], "playableBeforeBroadcast") as? Boolean
            ?: false

    /**
     * When watched.progress exists, each missing or non-matching field defaults separately: a map
     * with only seconds = 30 gives percentage 0, seconds 30, finished false. A percentage held as
     * a String becomes 0 here, unlike videoWatchedProgressPercentage below.
     */
    val progress: PlaybackDescriptor.Watched.Progress
        get() = get(get(dictionary["video"], "watched"), "progress")?.let { progress ->
            PlaybackDescriptor.Watched.Progress(
                percentage = (get(progress, "percentage") as? Int) ?: 0,
                seconds = (get(progress, "seconds") as? Int) ?: 0,
                finished = (get(progress, "finished") as? Boolean) ?: false
            )
        } ?: PlaybackDescriptor.Watched.Progress()

    val refsNext: String?
        get() = get(dictionary["refs"], "next") as? String

    val refsShare: String?
        get() = get(dictionary["refs"], "share") as? String

    /**
     * Also the fallback for scheduleEndsAtEpoch: endsAtEpoch = 1000 gives 1000000 ms, and only
     * when that is absent or not numeric is this string parsed, with 0 as the last resort.
     */
    val scheduleEndsAt: String?
        get() = get(dictionary["schedule"], "endsAt") as? String

    // Epoch values are given in seconds; otherwise the ISO date string is parsed
    val scheduleEndsAtEpoch: Long
        get() = get(dictionary["schedule"], "endsAtEpoch")?.toString()?.toLongOrNull()?.times(1000) ?: scheduleEndsAt?.toEpoch() ?: 0L

    val scheduleStartsAt: String?
        get() = get(dictionary["schedule"], "startsAt") as? String

    // Epoch values are given in seconds; otherwise the ISO date string is parsed
    val scheduleStartsAtEpoch: Long
        get() = get(dictionary["schedule"], "startsAtEpoch")?.toString()?.toLongOrNull()?.times(1000)
            ?: scheduleStartsAt?.toEpoch()
            ?: 0L

    val seasonEpisodeCount: Int?
        get() = get(dictionary["season"], "episodeCount")?.toString()?.toInt()

    val seasonNumber: Int?
        get() = get(dictionary["season"], "number")?.toString()?.toInt()

    val showSeasonCount: Int?
        get() = get(dictionary["show"], "seasonCount")?.toString()?.toInt()

    val subtype: String?
        get() = dictionary["subtype"] as? String

    val title: String?
        get() = dictionary["title"] as? String

    val tvShowId: String?
        get() = get(dictionary["tvShow"], "id") as? String

    val tvShowSeasonSeasonNumber: Int?
        get() = get(get(dictionary["tvShowSeason"], "season"), "number")?.toString()?.toInt()

    val tvShowTitle: String?
        get() = get(dictionary["tvShow"], "title") as? String

    val videoDuration: Int?
        get() = get(dictionary["video"], "duration")?.toString()?.toInt()

    val videoEntitlementTags: List<String>?
        get() = get(dictionary["video"], "entitlementTags") as? List<String>

    val videoPlayback: String?
        get() = get(dictionary["video"], "playback") as? String

    val videoWatchedDate: String?
        get() = get(get(dictionary["video"], "watched"), "date") as? String

    val videoWatchedProgressPercentage: Int?
        get() = get(get(get(dictionary["video"], "watched"), "progress"), "percentage")?.toString()?.toInt()

    /**
     * Only a String passes this cast, whereas progress.seconds above only accepts an Int.
     */
    val videoWatchedProgressSeconds: String?
        get() = get(get(get(dictionary["video"], "watched"), "progress"), "seconds") as? String

    /**
     * A null or unknown subtype is simply not contained, so it gives false.
     */
    val isLive: Boolean
        get() = LIVE_SUBTYPES.contains(subtype)

    val isTrailer: Boolean
        get() = get(dictionary["attributes"], "trailer") as? Boolean ?: false

    /**
     * These overrides forward straight to HashMap.
     */
    override fun containsKey(key: String): Boolean = super.containsKey(key)

    override val entries: MutableSet<MutableMap.MutableEntry<String, Any>>
        get() = super.entries

    override fun get(key: String): Any? = super.get(key)

    /**
     * The two-argument overloads are told apart from the map's get(key) by arity, so
     * get(dictionary["x"], "y") means a nested lookup.
     */
    private fun get(obj: Any?, key: String): Any? = getKeyed(obj, key)

    private fun get(obj: Any?, index: Int): Any? = getIndexed(obj, index)

    override fun getOrDefault(key: String, defaultValue: Any): Any = super.getOrDefault(key, defaultValue)

    override val keys: MutableSet<String>
        get() = super.keys

    override fun remove(key: String): Any? = super.remove(key)

    override fun remove(key: String, value: Any): Boolean = super.remove(key, value)

    override val size: Int
        get() = super.size

    override val values: MutableCollection<Any>
        get() = super.values

    companion object {

        /**
         * Referencing the constants declared below is fine because const vals are inlined at
         * compile time.
         */
        val LIVE_SUBTYPES = setOf(SUBTYPE_LIVE_CHANNEL, SUBTYPE_LIVE_PROGRAM)

        const val TYPE_COLLECTION = "COLLECTION"
        const val TYPE_ITEM = "ITEM"

        const val SUBTYPE_GENERIC = "GENERIC"
        const val SUBTYPE_LIVE_CHANNEL = "LIVE_CHANNEL"
        const val SUBTYPE_LIVE_PROGRAM = "LIVE_PROGRAM"
        const val SUBTYPE_TV_SHOW = "TV_SHOW"
        const val SUBTYPE_TV_SHOW_EPISODE = "TV_SHOW_EPISODE"
        const val SUBTYPE_TV_SHOW_SEASON = "TV_SHOW_SEASON"
        const val SUBTYPE_VIDEO = "VIDEO"

        /**
         * A parse failure is logged as a warning and yields 0, the same as a null parse result, so
         * callers see 0 rather than an exception.
         */
        private fun String.toEpoch(): Long = try {
            createIsoFormat().parse(this)?.time ?: 0
        } catch (e: Exception) {
            Logger.w(e, "Error while parsing date: $this")
            0
        }
    }
}
