package app.debug

import com.farmjournalradio.my.farm.radio.R

/**
 * Raw resources the app reads at run time.
 */
object RawResources {
    /** Bundled translations: each top-level key is a namespace of nested keys. */
    val translations = R.raw.translations
}
