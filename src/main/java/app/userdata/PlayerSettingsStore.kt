/*
 * Stores the chosen audio and subtitle tracks, each as an ID, a language code and a label under
 * three keys in a private preferences file. Setters write all three in one edit and clearing
 * removes all three, so the keys change together. Getters return them as a Triple in that order.
 */
package app.userdata

import android.content.Context

class PlayerSettingsStore(context: Context) {

     companion object {
        private const val AUDIO_LANGUAGE_ID_KEY = "audioLanguageId"
        private const val AUDIO_LANGUAGE_CODE_KEY = "audioLanguageCode"
        private const val AUDIO_LABEL_KEY = "audioLabel"
        private const val SUBTITLE_LANGUAGE_ID_KEY = "subtitleLanguageId"
        private const val SUBTITLE_LANGUAGE_CODE_KEY = "subtitleLanguageCode"
        private const val SUBTITLE_LABEL_KEY = "subtitleLabel"
    }

    private val prefs = context.getSharedPreferences(context.packageName + ":playerSettings", Context.MODE_PRIVATE)

    /**
     * Missing keys come back as empty strings, so an unset track reads as ("", "", "") and not
     * null.
     */
    fun getAudioLanguage(): Triple<String, String, String> {
        return Triple(
            prefs.getString(AUDIO_LANGUAGE_ID_KEY, "").orEmpty(),
            prefs.getString(AUDIO_LANGUAGE_CODE_KEY, "").orEmpty(),
            prefs.getString(AUDIO_LABEL_KEY, "").orEmpty()
        )
    }

    fun getSubtitleLanguage(): Triple<String, String, String> {
        return Triple(
            prefs.getString(SUBTITLE_LANGUAGE_ID_KEY, "").orEmpty(),
            prefs.getString(SUBTITLE_LANGUAGE_CODE_KEY, "").orEmpty(),
            prefs.getString(SUBTITLE_LABEL_KEY, "").orEmpty()
        )
    }

    fun clearAudioLanguage() {
        // apply() queues the write to disk asynchronously; reads on the same preferences see the
        // change at once.
        prefs.edit()
            .remove(AUDIO_LANGUAGE_ID_KEY)
            .remove(AUDIO_LANGUAGE_CODE_KEY)
            .remove(AUDIO_LABEL_KEY)
            .apply()
    }

    fun clearSubtitleLanguage() {
        prefs.edit()
            .remove(SUBTITLE_LANGUAGE_ID_KEY)
            .remove(SUBTITLE_LANGUAGE_CODE_KEY)
            .remove(SUBTITLE_LABEL_KEY)
            .apply()
    }

    /**
     * Overwrites all three fields. An empty string is stored as given, and the getters then return
     * the same ("", "", "") as for an unset track.
     */
    fun setAudioLanguage(id: String, languageCode: String, label: String) {
        prefs.edit()
            .putString(AUDIO_LANGUAGE_ID_KEY, id)
            .putString(AUDIO_LANGUAGE_CODE_KEY, languageCode)
            .putString(AUDIO_LABEL_KEY, label)
            .apply()
    }

    fun setSubtitleLanguage(id: String, languageCode: String, label: String) {
        prefs.edit()
            .putString(SUBTITLE_LANGUAGE_ID_KEY, id)
            .putString(SUBTITLE_LANGUAGE_CODE_KEY, languageCode)
            .putString(SUBTITLE_LABEL_KEY, label)
            .apply()
    }
}
