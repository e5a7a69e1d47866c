/*
 * Exposes the stored IAB TCF consent string from the default shared preferences. It is read anew
 * on each access and is empty when unset.
 */
package consent

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

class ConsentPreferences(context: Context) {

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    val tcString: String
        get() = preferences.getString("IABTCF_TCString", "") ?: ""

}
