/*
 * Wraps two private preferences files: one holds setting values, the other records for each key
 * whether the user set it. putValue, putBoolean and putString write the value and flag the key as
 * user-set, while saveLanguage writes without the flag. resetSettings matches the stored settings
 * against the items in the S3Config, seeding defaults and removing unknown keys. Getters are open,
 * so subclasses can redirect where values are stored.
 */
package app.userdata

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import app.extensions.forEachMoreItem
import tv.accedo.one.core.model.config.S3Config

open class PreferencesDataStore(application: Application) {

    companion object

    private val userSetPrefs =
        application.getSharedPreferences(
            application.packageName + ":settingsSetByUser",
            Context.MODE_PRIVATE
        )
    private val settingsPrefs =
        application.getSharedPreferences(
            application.packageName + ":settings",
            Context.MODE_PRIVATE
        )

    open fun getSettingsPrefs(): SharedPreferences {
        return settingsPrefs
    }

    /**
     * Both this property and prefs() go through getSettingsPrefs, so an override applies to them
     * too.
     */
    val sharedPreferences: SharedPreferences get() = getSettingsPrefs()

    fun prefs(): SharedPreferences = getSettingsPrefs()

    open fun getUserPrefs(): SharedPreferences {
        return userSetPrefs
    }

    open fun getValue(key: String, defaultValue:Any?): Any? {
        // Returns defaultValue only when the key is absent; otherwise it returns the stored value
        // in the type it was written with.
        return getSettingsPrefs().all[key]?:defaultValue
    }

    open fun putValue(key: String, value:Any){

        val editor = getSettingsPrefs().edit()

          // Only Int, Long, Boolean, Float and String are written; for any other type no value is
          // stored, but the key is still flagged as user-set below.
          when (value) {
            is Int -> {
              editor.putInt(key,value)
            }

              is Long -> {
                  editor.putLong(key,value)
              }

              is Boolean -> {
                  editor.putBoolean(key,value)
              }

              is Float -> {
                  editor.putFloat(key,value)
              }

              is String -> {
                  editor.putString(key,value)
              }
          }
        editor.apply()
        putUserBoolean(key,true)
    }

    open fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        // Reading a key that holds another type throws ClassCastException, which is turned into
        // the default.
        return try {
            getSettingsPrefs().getBoolean(key, defaultValue)
        } catch (ex: ClassCastException) {
            defaultValue
        }
    }

    open fun putBoolean(key: String, value: Boolean) {
        getSettingsPrefs().edit().putBoolean(key, value).apply()
        putUserBoolean(key, true)
    }

    private fun putUserBoolean(key: String, value: Boolean) {
        getUserPrefs().edit().putBoolean(key, value).apply()
    }

    open fun getSavedLanguage(): String {
        return getString("user_preferred_language")
    }

    /**
     * Unlike putString, this does not set the user-set flag.
     */
    open fun saveLanguage(language: String) {
        getSettingsPrefs().edit().putString("user_preferred_language", language).apply()
    }

    open fun getString(key: String, defaultValue: String = ""): String {
        return try {
            getSettingsPrefs().getString(key, defaultValue) ?: defaultValue
        } catch (ex: ClassCastException) {
            defaultValue
        }
    }

    open fun putString(key: String, value: String) {
        getSettingsPrefs().edit().putString(key, value).apply()
        putUserBoolean(key, true)
    }

    open fun getLegalTermsVersion(): String {
        return getString("legalTermsAndConditionVersion", "")
    }

    open fun setLegalTermsVersion(version: String) {
        putString("legalTermsAndConditionVersion", version)
    }

    open fun resetSettings(s3Config: S3Config) {
        val editor = getSettingsPrefs().edit()
        // These two keys survive the pruning below even though no config item declares them.
        val preferences = mutableSetOf(
            "legalTermsAndConditionVersion",
            "user_preferred_language"
        )

        s3Config.more.forEachMoreItem { item ->
            if (item.key.isNotEmpty()) {
                preferences.add(item.key)

                // Defaults go only to keys not stored yet, so existing values are kept whether or
                // not the user set them.
                if (!getSettingsPrefs().contains(item.key)) {
                    when (item.type) {
                        "checkBox" -> (item.default as? Boolean)
                            ?.let {
                                editor.putBoolean(item.key, it)
                            }

                        "selectionList" -> putValue(item.key,  item.default)

                    }
                    putUserBoolean(item.key, false)
                }
            }
        }

        // Remove unknown settings keys
        getSettingsPrefs().all.keys
            .filter { it !in preferences }
            .forEach { editor.remove(it) }

        editor.apply()
    }
}
