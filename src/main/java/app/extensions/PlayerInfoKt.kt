/*
 * Turns a video player's current state into a binding context under the keys "player", "ad" and
 * "playbackInfo", which gives templates the volume, size, rates, position, stream, ad presence and
 * provider. A null player gives an empty context.
 */
package app.extensions

import android.content.Context
import android.media.AudioManager
import tk.ElementFactory.create
import tk.ElementFactory.createContext
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

fun VideoPlayer?.buildPlayerInfo(
  s3Config: S3Config,
): BindingContext = this?.let { player ->
  val context = player.view.context
  val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
  val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
  // A zero maximum would divide by zero. Otherwise 7 of 15 gives about 46.7, which toInt below
  // sends as 46.
  val volume = if (maxVolume == 0f) {
    0
  } else {
    (currentVolume / maxVolume) * 100
  }
  val size = player.size
  // A rate getter that throws is reported as "0" instead of failing the whole context.
  val frameRate = try { player.frameRate.toString() } catch (_: Exception) { "0" }
  val bitrate = try { player.bitrate.toString() } catch (_: Exception) { "0" }
  val averageBitrate = try { player.averageBitrate.toString() } catch (_: Exception) { "0" }
  val resolution = player.videoStream?.resolution?.name ?: ""
  val streamUrl = player.videoStream?.url ?: ""
  // True when the playback info lists ads or the player has built-in ads. Otherwise it is true
  // only if a configured video ad is enabled.
  val hasAds = if (player.playbackInfo?.advertisements.isNullOrEmpty() && player.builtInVideoAds.isEmpty()) {
    s3Config.features.videoAds.any { it.enabled }
  } else true
  // Prefers the key of the first enabled configured ad, then the first built-in ad's name. It is
  // null when neither exists.
  val adProvider = s3Config.features.videoAds.firstOrNull { it.enabled }?.key
    ?: player.builtInVideoAds.firstOrNull()?.name

  // Fullscreen is false while the view is in picture-in-picture. Position and duration are divided
  // by 1000.
  createContext(
    create(
      "player",
      mapOf(
        "fullscreen" to !with(PipUtils) { player.view.isViewInPip },
        "width" to size.width,
        "height" to size.height,
        "frameRate" to frameRate,
        "bitrate" to bitrate,
        "averageBitrate" to averageBitrate,
        "position" to (player.currentPosition / 1000),
        "quality" to resolution,
        "vendorName" to player.name,
        "vendorVersion" to player.version,
        "volume" to volume.toInt(),
        "streamUrl" to streamUrl,
        "duration" to (player.duration / 1000),
        "hasAds" to hasAds
      )
    ),
    create("ad", mapOf("provider" to adProvider)),
    create("playbackInfo", player.playbackInfo)
  )
} ?: createContext()
