/*
 * Turns broadcast actions for play, pause, rewind and fast-forward into media session transport
 * controls on the given player. The receiver registers itself only while the player's view is
 * attached to a window, through an attach-state listener set up at construction, and it
 * unregisters on detach. Context.createBroadcastIntent builds the package-scoped PendingIntents
 * that send these actions, which the shared intentFilter matches.
 */
package tv.accedo.one.app.playback

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import app.extensions.unregisterReceiverSafely
import logging.Logger
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/**
 * Handles the media session related actions and integration.
 */
class MediaSessionReceiver(val videoPlayer: VideoPlayer)
    : BroadcastReceiver() {

    private val attachListener = object : View.OnAttachStateChangeListener {

        override fun onViewAttachedToWindow(v: View) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 the export flag can be passed, and RECEIVER_NOT_EXPORTED keeps
                // broadcasts from other apps out.
                videoPlayer.view.context.registerReceiver(this@MediaSessionReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED)
            } else {
                videoPlayer.view.context.registerReceiver(this@MediaSessionReceiver, intentFilter)
            }
        }

        override fun onViewDetachedFromWindow(v: View) {
            videoPlayer.view.context.unregisterReceiverSafely(this@MediaSessionReceiver)
        }
    }

    init {
        // Removing first means the listener is never added twice to the view.
        videoPlayer.view.removeOnAttachStateChangeListener(attachListener)
        videoPlayer.view.addOnAttachStateChangeListener(attachListener)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Perform the action only if the media session is active.
        val action = intent?.action ?: return
        // Both early returns are silent; only a missing media session is logged.
        if (context == null) return

        val mediaSession = videoPlayer.mediaSession
        if (mediaSession == null) {
            Logger.warn("No active media session from player.")
            return
        }
        val transportControls = mediaSession.controller.transportControls

        when (action) {
            ACTION_PLAY -> transportControls.play()
            ACTION_PAUSE -> transportControls.pause()
            // Seeks are relative to the player's position: at 25,000 ms, rewind goes to 15,000 ms
            // and fast-forward goes to 35,000 ms.
            ACTION_REWIND -> transportControls.seekTo(videoPlayer.currentPosition - REWIND_TIME_MS)
            ACTION_FAST_FORWARD -> transportControls.seekTo(videoPlayer.currentPosition + REWIND_TIME_MS)
        }
    }

    companion object {
        const val ACTION_PLAY = "com.example.player.ACTION_PLAY"
        const val ACTION_PAUSE = "com.example.player.ACTION_PAUSE"
        const val ACTION_REWIND = "com.example.player.ACTION_REWIND"
        const val ACTION_FAST_FORWARD = "com.example.player.ACTION_FAST_FORWARD"
        const val REWIND_TIME_MS = 10_000L

        val intentFilter: IntentFilter = IntentFilter().apply {
            addAction(ACTION_PLAY)
            addAction(ACTION_PAUSE)
            addAction(ACTION_REWIND)
            addAction(ACTION_FAST_FORWARD)
        }

        /**
         * setPackage restricts the broadcast to this app. FLAG_CANCEL_CURRENT replaces any earlier
         * PendingIntent with the same request code and action. FLAG_IMMUTABLE, available from API
         * 23, stops senders from altering the intent.
         */
        fun Context.createBroadcastIntent(requestCode: Int, action: String) =
                PendingIntent.getBroadcast(this,
                        requestCode,
                        Intent(action).setPackage(packageName),
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        else
                            PendingIntent.FLAG_CANCEL_CURRENT)
    }
}
