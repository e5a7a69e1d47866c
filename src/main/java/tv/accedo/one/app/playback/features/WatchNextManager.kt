package tv.accedo.one.app.playback.features

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import app.extensions.getUrlOrText
import com.farmjournalradio.my.farm.radio.R
import jh.h_2
import jh.t_2
import org.json.JSONException
import org.json.JSONObject
import q2.e_2
import q2.g_2
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.config.WatchNext
import wi.a_2

@SuppressLint("RestrictedApi")
object WatchNextManager {

    fun getWatchNextPrograms2(context: Context): List<g_2> {
        val programs = mutableListOf<g_2>()
        // A failed query is logged and yields whatever was read so far, possibly an empty list.
        try {
            val cursor = context.contentResolver.query(e_2.a_2.a, g_2.d, null, null, null)
            cursor?.let {
                if (it.moveToFirst()) {
                    do {
                        val program = g_2.l(it)
                        programs.add(program)
                    } while (it.moveToNext())
                }
            }
            // The cursor is closed only when no exception is thrown before this line.
            cursor?.close()
        } catch (e: Exception) {
            a_2.a.o(e, "Failed to perform getWatchNextPrograms()")
        }

        return programs
    }

    @Synchronized
    fun findWatchNextProgram(
        context: Context,
        bindingContext: BindingContext,
        s3Config: S3Config
    ): g_2? {
        val properties = s3Config.features.watchNext.firstOrNull { it.enabled }?.properties
            ?: WatchNext.Properties()
        val id = bindingContext.evaluate(properties.itemId)
        val watchNextPrograms = getWatchNextPrograms2(context)
        // Matches on the id stored via builder.E in upsertWatchNext2, evaluated from the same
        // itemId property.
        return watchNextPrograms.firstOrNull { it.g() == id }
    }

    fun shouldAddToWatchNext(positionMillis: Long, durationMillis: Long): Boolean {
        // True past two minutes, or at 3% of duration; e.g. a 60-minute item (3,600,000 ms)
        // qualifies from 108,000 ms. A zero duration makes any non-negative position qualify.
        return positionMillis > 2 * 60 * 1000 || positionMillis >= durationMillis * 0.03
    }

    @Synchronized
    fun removeFromWatchNext2(context: Context, id: String) {
        try {
            a_2.a.a("Removing content from watch next: $id")

            val watchNextPrograms = getWatchNextPrograms2(context)

            val builder: g_2
            val program = watchNextPrograms.firstOrNull { it.g() == id }
            if (program != null) {
                builder = program
                val id2 = builder.a()
                val uri = e_2.a(id2)
                val contentDeletedRows = context.contentResolver.delete(uri, null, null)
                if (contentDeletedRows == 1) {
                    a_2.a.a("Content successfully removed from watch next")
                }
            } else {
                a_2.a.m("No program found in Watch Next with content Id: $id")
            }

        } catch (e: Exception) {
            a_2.a.o(e, "Failed to perform removeFromWatchNext($id)")
        }
    }

    @Synchronized
    fun upsertWatchNext2(
        context: Context,
        bindingContext: BindingContext,
        s3Config: S3Config,
        duration: Int,
        playbackPosition: Int,
        engagementTime: Int = 0
    ) {
        try {
            // A negative position or a non-positive duration aborts the upsert before anything is
            // queried or written.
            if (playbackPosition < 0 || duration <= 0) {
                a_2.a.a("The Watch Next item may have invalid duration ($duration) or playback position ($playbackPosition).")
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
            val seasonNumber: Int = bindingContext.evaluate(properties.seasonNumber).let {
                try {
                    // An empty or unparsable season number becomes -1.
                    if (it.isNotEmpty()) it.toInt() else -1
                } catch (e: Exception) {
                    a_2.a.m("Parsing the season number has failed: $it")
                    -1
                }
            }

            val watchNextPrograms = getWatchNextPrograms2(context)

            val builder: g_2.a_2
            val existingProgram = watchNextPrograms.firstOrNull { it.g() == id }
            // Starting from the existing program keeps its fields that are not overwritten below.
            if (existingProgram != null) {
                builder = g_2.a_2(existingProgram)
            } else {
                builder = g_2.a_2()
            }

            builder.E(id)
            builder.b0(type)
            builder.y(bindingContext.evaluate(properties.title))
            builder.d(bindingContext.evaluate(properties.description))
            builder.p(
                Uri.parse(
                    bindingContext.getUrlOrText(
                        properties.posterImage
                    )
                )
            )
            builder.S(0)
            builder.V(bindingContext.evaluate(properties.releaseDate))
            builder.F(duration)
            builder.N(playbackPosition)

            // Season fields are set only for TV_SHOW_EPISODE (type 3).
            if (type == 3) {
                builder.a0(0)
                builder.t(seasonNumber)
                builder.v(seasonTitle)
            }

            // The current time is written on every upsert, whether inserting or updating.
            builder.d0(System.currentTimeMillis())
            builder.e0(engagementTime)

            s3Config.general.deeplink
            builder.I(
                Uri.Builder()
                    .scheme(context.getString(R.string.deeplink_appscheme))
                    .appendEncodedPath(bindingContext.evaluate("playback/{{item.type | downcase}}/{{item.id}}"))
                    .build()
            )

            // seriesId is kept as JSON in internal provider data so other programs of the same
            // series can be found later.
            val internalProviderData = t_2()
            h_2.d(internalProviderData, "seriesId", seriesId)
            builder.i(internalProviderData.a().toString().toByteArray())

            val newProgram = builder.c0()

            // An existing program is updated by its row id; otherwise a new row is inserted.
            if (existingProgram != null) {
                context.contentResolver.update(
                    e_2.a(existingProgram.a()), newProgram.f(),
                    null, null
                )
                a_2.a.a("Updated program in watch next row: $newProgram")
            } else {
                try {
                    context.contentResolver.insert(
                        e_2.a_2.a,
                        newProgram.f()
                    )
                    a_2.a.a("Added program to watch next row: $newProgram")

                } catch (e: IllegalArgumentException) {
                    a_2.a.m("Unable to add program to watch next row")
                }
            }

            // remove another episode from same series if it exists
            if (seriesId.isNotEmpty()) {
                a_2.a.a("Checking if any episode from the same series exist (id: $seriesId).")

                // The list was read before the upsert, so it excludes a newly inserted row; the
                // upserted item is also skipped by id.
                val existingSeriesPrograms = watchNextPrograms.filter {
                    if (it.g() == newProgram.g())
                        return@filter false

                    it.b()?.let { data ->
                        val strData = String(data)
                        if (strData.isNotEmpty()) {
                            try {
                                val dataJson = JSONObject(strData)
                                // getString throws when seriesId is absent; that JSONException is
                                // logged and the program is kept.
                                return@filter dataJson.getString("seriesId") == seriesId
                            } catch (e: JSONException) {
                                a_2.a.m("Internal provider data parse has failed.")
                            }
                        }
                    }
                    return@filter false
                }

                // Every other program of the same series is deleted, leaving one entry per series.
                existingSeriesPrograms.forEach {
                    a_2.a.a("Episode from same series found. Removing the other episode (${it.d()}) from the same series ($seriesId).")

                    val uri = e_2.a(it.a())
                    val contentDeletedRows = context.contentResolver.delete(uri, null, null)
                    if (contentDeletedRows == 1) {
                        a_2.a.a("Content successfully removed from watch next")
                    }
                }
            }

        } catch (e: Exception) {
            // Any other failure is logged with the item id, or '' if it cannot be evaluated.
            a_2.a.o(
                e,
                "Failed to perform upsertWatchNext() for item: " + bindingContext.evaluate("'{{item.id}}'", "''")
            )
        }
    }
}
