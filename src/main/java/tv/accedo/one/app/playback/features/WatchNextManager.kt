/*
 * Reads, inserts, updates and deletes this app's programs in the Android TV Watch Next row through
 * the TV provider's content resolver. Programs are matched by internalProviderId, which
 * upsertWatchNext fills from the config's watchNext itemId template, evaluated against a
 * BindingContext; findWatchNextProgram evaluates the same template to look a program up. Each
 * upsert reads the row first, writes one program, then deletes other programs that stored the same
 * seriesId, so a series keeps only the program just written. The @Synchronized methods lock on
 * this object, so they do not interleave within the process.
 */
package tv.accedo.one.app.playback.features

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.tvprovider.media.tv.WatchNextProgram
import app.extensions.BindingLookups.getUrlOrText
import com.farmjournalradio.my.farm.radio.R
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONException
import org.json.JSONObject
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.config.WatchNext
import timber.log.Timber

@SuppressLint("RestrictedApi")
object WatchNextManager {

    fun getWatchNextPrograms(context: Context): List<WatchNextProgram> {
        val programs = mutableListOf<WatchNextProgram>()
        try {
            val cursor = context.contentResolver.query(TvContractCompat.WatchNextPrograms.CONTENT_URI, WatchNextProgram.PROJECTION, null, null, null)
            cursor?.let {
                if (it.moveToFirst()) {
                    do {
                        val program = WatchNextProgram.fromCursor(it)
                        programs.add(program)
                    } while (it.moveToNext())
                }
            }
            cursor?.close()
        } catch (e: Exception) {
            Timber.e(e, "Failed to perform getWatchNextPrograms()")
        }

        return programs
    }

    @Synchronized
    fun findWatchNextProgram(
        context: Context,
        bindingContext: BindingContext,
        s3Config: S3Config
    ): WatchNextProgram? {
        // With no enabled watchNext entry, the default Properties are used, so an id template is
        // still evaluated.
        val properties = s3Config.features.watchNext.firstOrNull { it.enabled }?.properties
            ?: WatchNext.Properties()
        val id = bindingContext.evaluate(properties.itemId)
        val watchNextPrograms = getWatchNextPrograms(context)
        // Matches on the id stored via setInternalProviderId in upsertWatchNext, evaluated from the same
        // itemId property.
        return watchNextPrograms.firstOrNull { it.internalProviderId == id }
    }

    fun shouldAddToWatchNext(positionMillis: Long, durationMillis: Long): Boolean {
        // True after two minutes or after 3% of the duration, whichever comes first. For a
        // 60-minute item (3,600,000 ms), 3% is 108,000 ms, so it passes at 108 s; a 10-minute item
        // passes at 18 s. With a duration of 0, any position of 0 or more passes.
        return positionMillis > 2 * 60 * 1000 || positionMillis >= durationMillis * 0.03
    }

    @Synchronized
    fun removeFromWatchNext(context: Context, id: String) {
        try {
            Timber.d("Removing content from watch next: $id")

            val watchNextPrograms = getWatchNextPrograms(context)

            // Deletes only the first program whose internalProviderId equals id; a missing program
            // is logged as a warning, and no exception leaves this method.
            val program = watchNextPrograms.firstOrNull { it.internalProviderId == id }
            if (program != null) {
                val uri = TvContractCompat.buildWatchNextProgramUri(program.id)
                val contentDeletedRows = context.contentResolver.delete(uri, null, null)
                // A single program URI should delete one row; any other count passes silently.
                if (contentDeletedRows == 1) {
                    Timber.d("Content successfully removed from watch next")
                }
            } else {
                Timber.w("No program found in Watch Next with content Id: $id")
            }

        } catch (e: Exception) {
            Timber.e(e, "Failed to perform removeFromWatchNext($id)")
        }
    }

    @Synchronized
    fun upsertWatchNext(
        context: Context,
        bindingContext: BindingContext,
        s3Config: S3Config,
        duration: Int,
        playbackPosition: Int,
        watchNextType: Int = 0
    ) {
        try {
            // Rejects negative positions and zero or negative durations before the provider is
            // touched.
            if (playbackPosition < 0 || duration <= 0) {
                Timber.d("The Watch Next item may have invalid duration ($duration) or playback position ($playbackPosition).")
                return
            }

            val properties = s3Config.features.watchNext.firstOrNull { it.enabled }?.properties
                ?: WatchNext.Properties()
            val id = bindingContext.evaluate(properties.itemId)
            val subType = bindingContext.evaluate(properties.subType)
            // Program type values of the TV provider
            val type = when (subType) {
                "VIDEO" -> 0
                "TV_SHOW_EPISODE" -> 3
                "TV_SHOW" -> 1
                "LIVE_CHANNEL" -> 6
                else -> 4
            }

            val seriesId = bindingContext.evaluate(properties.seriesId)
            val seasonTitle = bindingContext.evaluate(properties.seasonTitle)
            // "2" gives 2, while an empty value and an unparsable one such as "two" both give -1.
            val seasonNumber: Int = bindingContext.evaluate(properties.seasonNumber).let {
                try {
                    if (it.isNotEmpty()) it.toInt() else -1
                } catch (e: Exception) {
                    Timber.w("Parsing the season number has failed: $it")
                    -1
                }
            }

            val watchNextPrograms = getWatchNextPrograms(context)

            val builder: WatchNextProgram.Builder
            // An existing program is copied into the builder, so any field not set below keeps its
            // stored value.
            val existingProgram = watchNextPrograms.firstOrNull { it.internalProviderId == id }
            if (existingProgram != null) {
                builder = WatchNextProgram.Builder(existingProgram)
            } else {
                builder = WatchNextProgram.Builder()
            }

            builder.setInternalProviderId(id)
            builder.setType(type)
            builder.setTitle(bindingContext.evaluate(properties.title))
            builder.setDescription(bindingContext.evaluate(properties.description))
            builder.setPosterArtUri(
                Uri.parse(
                    bindingContext.getUrlOrText(
                        properties.posterImage
                    )
                )
            )
            builder.setPosterArtAspectRatio(0)
            builder.setReleaseDate(bindingContext.evaluate(properties.releaseDate))
            builder.setDurationMillis(duration)
            builder.setLastPlaybackPositionMillis(playbackPosition)

            // Season fields are set only for the "TV_SHOW_EPISODE" mapping.
            if (type == 3) {
                builder.setEpisodeNumber(0)
                builder.setSeasonNumber(seasonNumber)
                builder.setSeasonTitle(seasonTitle)
            }

            // The engagement time is refreshed on every upsert, whether the program is updated or
            // inserted.
            builder.setLastEngagementTimeUtcMillis(System.currentTimeMillis())
            builder.setWatchNextType(watchNextType)

            s3Config.general.deeplink
            // The intent URI is built from the app's deeplink scheme string and a path evaluated
            // from the item's type (through downcase) and its id.
            builder.setIntentUri(
                Uri.Builder()
                    .scheme(context.getString(R.string.deeplink_appscheme))
                    .appendEncodedPath(bindingContext.evaluate("playback/{{item.type | downcase}}/{{item.id}}"))
                    .build()
            )

            // seriesId is stored as JSON in the provider data; the series cleanup below reads the
            // same key back from other programs.
            val internalProviderData = buildJsonObject { put("seriesId", seriesId) }
            builder.setInternalProviderData(internalProviderData.toString().toByteArray())

            val newProgram = builder.build()

            if (existingProgram != null) {
                // The update targets the existing row by its provider id, so the row keeps that
                // id.
                context.contentResolver.update(
                    TvContractCompat.buildWatchNextProgramUri(existingProgram.id), newProgram.toContentValues(),
                    null, null
                )
                Timber.d("Updated program in watch next row: $newProgram")
            } else {
                // Only IllegalArgumentException from the insert is caught here and logged as a
                // warning, after which the series cleanup still runs; any other failure goes to
                // the outer catch.
                try {
                    context.contentResolver.insert(
                        TvContractCompat.WatchNextPrograms.CONTENT_URI,
                        newProgram.toContentValues()
                    )
                    Timber.d("Added program to watch next row: $newProgram")

                } catch (e: IllegalArgumentException) {
                    Timber.w("Unable to add program to watch next row")
                }
            }

            // remove another episode from same series if it exists
            if (seriesId.isNotEmpty()) {
                Timber.d("Checking if any episode from the same series exist (id: $seriesId).")

                // Uses the list read before the write, so a program inserted just now is never in
                // it; the filter also skips any entry with the new program's provider id.
                val existingSeriesPrograms = watchNextPrograms.filter {
                    if (it.internalProviderId == newProgram.internalProviderId)
                        return@filter false

                    it.internalProviderDataByteArray?.let { data ->
                        val strData = String(data)
                        if (strData.isNotEmpty()) {
                            try {
                                val dataJson = JSONObject(strData)
                                // A program whose data lacks seriesId throws JSONException and is
                                // kept, as are programs with null or empty data.
                                return@filter dataJson.getString("seriesId") == seriesId
                            } catch (e: JSONException) {
                                Timber.w("Internal provider data parse has failed.")
                            }
                        }
                    }
                    return@filter false
                }

                existingSeriesPrograms.forEach {
                    Timber.d("Episode from same series found. Removing the other episode (${it.title}) from the same series ($seriesId).")

                    val uri = TvContractCompat.buildWatchNextProgramUri(it.id)
                    // Each match is deleted separately, and an exception on one skips the rest
                    // through the outer catch.
                    val contentDeletedRows = context.contentResolver.delete(uri, null, null)
                    if (contentDeletedRows == 1) {
                        Timber.d("Content successfully removed from watch next")
                    }
                }
            }

        } catch (e: Exception) {
            // Any failure in the whole upsert, including the deletes, ends up here and is logged,
            // not rethrown.
            Timber.e(
                e,
                "Failed to perform upsertWatchNext() for item: " + bindingContext.evaluate("'{{item.id}}'", "''")
            )
        }
    }
}
