/*
 * A nested Factory builds a PlayerProvider from a Context and properties string.
 */
package tv.accedo.one.core.plugins.interfaces

import android.content.Context

interface PlayerProvider {
    interface Factory {
        fun create(context: Context, properties: String): PlayerProvider
    }
}
