package captions

import android.content.ContentResolver
import com.brightcove.player.captioning.LoadCaptionsService
import com.brightcove.player.event.EventEmitter

/**
 * The captions service OneBrightcovePlayerView puts in its captioning controller: loads the
 * descriptor's sidecar subtitles, from the network or, for downloads, from local files.
 */
class OneLoadCaptionsService(eventEmitter: EventEmitter, contentResolver: ContentResolver) :
    LoadCaptionsService(eventEmitter, contentResolver)
