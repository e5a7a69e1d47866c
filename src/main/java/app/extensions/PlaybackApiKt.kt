package app.extensions

import android.content.Context
import com.farmjournalradio.my.farm.radio.R

/**
 * Whether the backend serves the playback API (the descriptor's beacon, interrupt and resume
 * refs): progress then goes to refs.beacon instead of a bound beacon event, and downloads are not
 * played from their stored descriptor.
 */
fun isPlaybackApiEnabled(context: Context): Boolean = context.resources.getBoolean(R.bool.playback_api_enabled)
