/*
 * Contract between the player screen and a pluggable controls view. The screen hands it the
 * player, the ads, the trick-play flag and JSON properties, shows or hides the controls, and hears
 * about visibility through registered listeners. Optional members have defaults: no configuration,
 * a window start of 0, and cue point changes ignored.
 */
package app.plugins

import android.content.Context
import android.view.View
import kotlinx.serialization.json.JsonElement
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/**
 * The player controls plugin, loaded by PluginLoader from the string resource
 * `player_controls_<key>`, which names a class with a static FACTORY.
 */
interface VideoPlayerControls {
    /**
     * Listeners are called each time the controls appear or disappear.
     */
    interface PlayerListener {
        fun onControllerVisibilityChanged(isVisible: Boolean)
    }

    interface ControlsFactory {
        fun createControls(context: Context): VideoPlayerControls
    }

    val view: View

    /** Milliseconds after which the controls hide themselves. */
    val hideTimeout: Long

    val playerConfiguration: Any?
        get() = null

    val windowStartTimeMs: Long
        get() = 0L

    fun addListener(listener: PlayerListener)
    fun removeListener(listener: PlayerListener)
    fun show()
    fun hide()
    fun setTrickPlayEnabled(isTrickplayEnabled: Boolean)
    fun setControlsProperties(properties: JsonElement?)
    fun setVideoPlayer(player: VideoPlayer?)
    fun setVideoAds(videoAds: List<VideoAds>?)
    fun onCuePointsChanged(cuePoints: List<Int>) = Unit
}
