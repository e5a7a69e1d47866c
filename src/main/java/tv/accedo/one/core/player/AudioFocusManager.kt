package tv.accedo.one.core.player

import android.content.Context
import android.media.AudioManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import com.google.android.exoplayer2.Player
import tv.accedo.one.core.plugins.interfaces.VideoPlayer
import timber.log.Timber

/**
 * Manages audio focus in cooperation with other applications and applies its effects to the media player.
 */
class AudioFocusManager(val player: VideoPlayer) : VideoPlayer.VideoPlayerListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Resolved on first use, so the player's view must already be attached to a context when focus
     * is first requested or abandoned.
     */
    private val audioManager: AudioManager by lazy {
        player.view.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Remembers whether playback was running when focus was lost, so regaining focus resumes only
     * what this class paused.
     */
    private var wasPlaying = false

    /**
     * Whether focus is currently held by this class, so it is abandoned only when it was requested.
     */
    private var hasFocus = false

    override fun onAudioFocusChange(focusChange: Int) {
        Timber.i("Audio focus change: $focusChange")

        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // Captured before pausing; reading isPlaying afterwards would always give false
                // and block the resume on gain.
                wasPlaying = player.isPlaying
                if (player.isPlaying) {
                    player.pause()
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                if (player.isPlaying) {
                    // Ducks to 10% volume instead of pausing, matching
                    // setWillPauseWhenDucked(false) on the request.
                    player.setMediaVolume(0.1f)
                }
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                // Restores full volume first, undoing any earlier duck even when playback is not
                // resumed.
                player.setMediaVolume(1f)
                if (wasPlaying && !player.isPlaying) {
                    player.start()
                }
                wasPlaying = false
            }
        }
    }

    private val audioFocusRequest: AudioFocusRequestCompat = AudioFocusRequestCompat.Builder(
        AudioManager.AUDIOFOCUS_GAIN
    ).run {
        setAudioAttributes(
            AudioAttributesCompat.Builder().run {
                setUsage(AudioAttributesCompat.USAGE_MEDIA)
                setContentType(AudioAttributesCompat.CONTENT_TYPE_MOVIE)
                build()
            }
        )
        // Ducking is handled here by lowering volume, so the system is told not to pause on our
        // behalf.
        setWillPauseWhenDucked(false)
        setOnAudioFocusChangeListener(this@AudioFocusManager)
        build()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Focus is requested on state 3 with playWhenReady set and abandoned on state 4, on state 1,
        // or when paused other than by a focus loss.
        when {
            // Focus is requested only when playback is about to run, not for a paused ready
            // player.
            playbackState == Player.STATE_READY && playWhenReady -> {
                hasFocus = AudioManagerCompat.requestAudioFocus(audioManager, audioFocusRequest) ==
                    AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            }
            playbackState == Player.STATE_ENDED || (hasFocus && (playbackState == Player.STATE_IDLE || (!playWhenReady && !wasPlaying))) -> {
                AudioManagerCompat.abandonAudioFocusRequest(audioManager, audioFocusRequest)
                hasFocus = false
            }
        }
    }
}
