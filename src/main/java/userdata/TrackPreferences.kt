/*
 * Stores one audio choice and one subtitle choice, each as three string entries keyed by the type
 * prefix plus _id, _language or _displayText, for example track_audio_language. Reads return a
 * Triple in the order id, language, display text. Writes always replace all three entries
 * together, so a setter followed by the matching getter returns exactly what was set.
 */
package userdata

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * The viewer's last chosen audio and subtitle tracks (id, language, label), kept in the default
 * shared preferences so that TrackManager restores them on the next playback. Unset values are "".
 */
class TrackPreferences(context: Context) {
    /**
     * Taking the application context means an activity passed in is not held for as long as this
     * object lives.
     */
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)

    fun subtitlePreference(): Triple<String, String, String> = read(SUBTITLE)

    fun audioPreference(): Triple<String, String, String> = read(AUDIO)

    fun setSubtitle(id: String, language: String, displayText: String) = write(SUBTITLE, id, language, displayText)

    fun setAudio(id: String, language: String, displayText: String) = write(AUDIO, id, language, displayText)

    /**
     * Passing null to putString removes the entry, and read() turns a missing entry into an empty
     * string, so a cleared track reads back as three empty strings.
     */
    fun clearSubtitle() = write(SUBTITLE, null, null, null)

    fun clearAudio() = write(AUDIO, null, null, null)

    private fun read(type: String) = Triple(
        preferences.getString("${type}_id", null).orEmpty(),
        preferences.getString("${type}_language", null).orEmpty(),
        preferences.getString("${type}_displayText", null).orEmpty(),
    )

    private fun write(type: String, id: String?, language: String?, displayText: String?) =
        preferences.edit()
            .putString("${type}_id", id)
            .putString("${type}_language", language)
            .putString("${type}_displayText", displayText)
            .apply()

    private companion object {
        const val SUBTITLE = "track_subtitle"
        const val AUDIO = "track_audio"
    }
}
