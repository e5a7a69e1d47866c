/*
 * Mirrors a VideoPlayer's playback in a media-style notification with rewind, play/pause and
 * fast-forward buttons, and normally promotes this bound service to the foreground while it does.
 * Clients bind through the companion extensions, take the instance from LocalBinder and call
 * attachPlayback, which registers the service as a player listener, renders the texts from
 * templates and posts the notification at once. A main-thread coroutine then adds artwork, waits
 * for the player's media session to attach its token, and waits again for playing state.
 * detachPlayback, run on unbind and destroy, reverses all of it.
 */
package tv.accedo.one.app.playback

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.media.app.NotificationCompat.MediaStyle
import app.extensions.ViewUtils
import app.extensions.iconNameOrDefault
import com.google.android.exoplayer2.Player
import com.farmjournalradio.my.farm.radio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.VideoPlayer
import tv.accedo.one.core.resource.ResourceLoader

class PlaybackNotificationService : Service(), VideoPlayer.VideoPlayerListener {

    /**
     * Binding with BIND_AUTO_CREATE creates the service if it is not running; no start command is
     * handled here, so binding is how it comes to life.
     */
    companion object ServiceConnector {
        fun Context.bindToService(connection: ServiceConnection) =
            bindService(Intent(this, PlaybackNotificationService::class.java), connection, Context.BIND_AUTO_CREATE)

        /**
         * unbindService throws IllegalArgumentException for a connection that is not registered;
         * any exception is logged and swallowed, so a double unbind does not crash the caller.
         */
        fun Context.unbindFromService(connection: ServiceConnection) = try {
            unbindService(connection)
        } catch (e: Exception) {
            Logger.error(e,"Exception when unbinding notification service.")
        }
    }

    /* Private properties */

    private val PLAYBACK_NOTIFICATION_CHANNEL_ID = "com.example.mediaapp.MEDIA_PLAYBACK"
    /**
     * The same id is used by startForeground and notify, so every update replaces one notification
     * rather than adding another.
     */
    private val PLAYBACK_NOTIFICATION_ID = 1000

    /**
     * All four notification buttons share this request code; their broadcast intents differ only
     * by action string.
     */
    private val REQUEST_CODE_NOTIFICATION = 1000
    private val REQUEST_CODE_BACK_TO_PLAYBACK = 1001

    /**
     * Passed as the type to startForeground on Q and later; older versions ignore it.
     */
    private val FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK = 2

    private var contentItem: ContentItem? = null
    /**
     * Holds the coroutine of the latest attach; it is cancelled on re-attach and on detach so an
     * older attach cannot keep updating the notification.
     */
    private var job: Job? = null

    private var notificationContentIntent: PendingIntent? = null
    private var notificationLargeIcon: Bitmap? = null
    private var notificationStyle: MediaStyle? = null

    /**
     * Lazy because application is not available while the service object is being constructed; the
     * first showNotification call builds these.
     */
    private val actionPlay by lazy {
        getPlaybackAction(application, "play", R.string.cast_play, MediaSessionReceiver.ACTION_PLAY)
    }

    private val actionPause by lazy {
        getPlaybackAction(application, "pause", R.string.cast_pause, MediaSessionReceiver.ACTION_PAUSE)
    }

    private val actionRewind by lazy {
        getPlaybackAction(application, "arrow_counterclockwise_10", R.string.cast_rewind_10, MediaSessionReceiver.ACTION_REWIND)
    }

    private val actionFastForward by lazy {
        getPlaybackAction(application, "arrow_clockwise_10", R.string.cast_forward_10, MediaSessionReceiver.ACTION_FAST_FORWARD)
    }

    /**
     * These run inside the player's media session rather than as broadcasts; for example at 65 000
     * ms rewind seeks to 55 000 and fast forward to 75 000.
     */
    private val mediaSessionActionRewind by lazy {
        getMediaSessionAction(application, "arrow_counterclockwise_10", R.string.cast_rewind_10, MediaSessionReceiver.ACTION_REWIND) {
            videoPlayer?.apply {
                seekTo(currentPosition - 10_000)
            }
        }
    }

    private val mediaSessionActionFastForward by lazy {
        getMediaSessionAction(application, "arrow_clockwise_10", R.string.cast_forward_10, MediaSessionReceiver.ACTION_FAST_FORWARD) {
            videoPlayer?.apply {
                seekTo(currentPosition + 10_000)
            }
        }
    }

    /**
     * 256 dp converted to pixels, used as both width and height when loading the artwork bitmap.
     */
    private val notificationLargeIconSize by lazy { ViewUtils.dpToPx(application, 256) }
    private val notificationChannelProducer: () -> NotificationChannel = NotificationChannelFactory

    private val notificationManager by lazy { NotificationManagerCompat.from(application) }

    /**
     * Built once and reused: each showNotification call clears and resets actions, texts, icon and
     * style on this same builder. On O and later the channel is created here, before the first
     * notification is posted to it.
     */
    private val notificationBuilder by lazy {
        NotificationCompat.Builder(application, PLAYBACK_NOTIFICATION_CHANNEL_ID).apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(notificationChannelProducer())
            }
            priority = NotificationCompat.PRIORITY_HIGH
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setCategory(NotificationCompat.CATEGORY_TRANSPORT)
            setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
            setAutoCancel(false)
            setSmallIcon(R.drawable.bui_ic_icon_video)
            setOngoing(true)
            setColorized(true)
            color = ViewUtils.getColorCompat(this@PlaybackNotificationService, R.color.pageBackground)
        }
    }

    private val binder = LocalBinder()

    /**
     * Stay empty until attachPlayback evaluates the templates.
     */
    private var notificationContentTitle = ""
    private var notificationContentText = ""
    private var notificationContentDescription = ""

    private var videoPlayer: VideoPlayer? = null

    /* Public functions */

    fun attachPlayback(videoPlayer: VideoPlayer, contentItem: ContentItem) {
        // On TV the service stops itself and returns before any state is set, so no listener,
        // session action or notification is created.
        if (ViewUtils.isTv(application)) {
            Logger.info("Notification service is not available on TV. Skipping to attach the playback.")
            stopSelf()
            return
        }

        this.contentItem = contentItem
        this.videoPlayer = videoPlayer.apply {
            addListener(this@PlaybackNotificationService)
        }

        // Update media session with custom actions
        this.videoPlayer?.setMediaSessionCustomActions(listOf(
            mediaSessionActionRewind,
            mediaSessionActionFastForward
        ))

        // The templates run against the default binding context plus the item. Title falls back to
        // item.title without a show title; an episode with season 2, episode 5 and title "Pilot"
        // yields text "S2:E5 Pilot", while any other subtype yields empty text.
        val context = DefaultBindingElement.plusElement(contentItem)
        notificationContentTitle = context.evaluate("{{item.tvShow.title | default: item.title}}")
        notificationContentText = context.evaluate("{% if item.subtype == 'TV_SHOW_EPISODE' %}S{{item.tvShowSeason.season.number}}:E{{item.episode.number}} {{item.title}}{% else %}{% endif %}")
        notificationContentDescription = context.evaluate("{{ item.description }}")

        // Indices 0, 1 and 2 match the three actions showNotification adds in order: rewind, play
        // or pause, fast forward.
        notificationStyle = MediaStyle().setShowActionsInCompactView(0, 1, 2).setShowCancelButton(false)

        // Tapping the notification reopens the player for this item; FLAG_CANCEL_CURRENT replaces
        // an earlier pending intent with the same request code, and REORDER_TO_FRONT brings an
        // existing activity forward instead of stacking a new one.
        notificationContentIntent = PendingIntent.getActivity(
            this,
            REQUEST_CODE_BACK_TO_PLAYBACK,
            VideoPlayerActivity.Helper.createIntent(this, contentItem.id, contentItem.type).apply {
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            },
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_IMMUTABLE.or(PendingIntent.FLAG_CANCEL_CURRENT)
            } else {
                PendingIntent.FLAG_CANCEL_CURRENT
            }
        )

        // First post happens before artwork or session token exist, so the user sees the
        // notification immediately.
        showNotification()

        // Launch coroutine to fetch the video image
        job?.cancel()
        // Runs on Main so every showNotification call touches the builder on one thread;
        // fetchLargeIcon switches to IO itself. GlobalScope ties it to no lifecycle, so only job
        // cancellation stops it.
        job = GlobalScope.launch(Dispatchers.Main) {
            // The image and the rest of the attach are handled asynchronously.

            notificationLargeIcon = fetchLargeIcon(contentItem)
            showNotification()

            // Suspends until the player exposes a session; each poll's delay is a cancellation
            // point, so detach ends the wait.
            whenMediaSessionReady(videoPlayer) { mediaSession ->
                notificationStyle?.setMediaSession(mediaSession.sessionToken)
                showNotification()

                whenPlaying(mediaSession) {
                    // Forces the pause button once the session reports playing, regardless of the
                    // player's isPlaying value.
                    showNotification(willPlay = true)
                }
            }
        }
    }

    /**
     * Safe to call more than once: every step tolerates null state, which matters because unbind
     * and destroy both call it.
     */
    fun detachPlayback() {
        hideNotification()

        videoPlayer?.removeListener(this)
        videoPlayer = null

        contentItem = null
        job?.cancel()

        notificationLargeIcon = null
        notificationStyle = null
    }

    /* Overridden functions */

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        detachPlayback()
        super.onDestroy()
    }

    /**
     * Only STATE_READY updates the notification; playWhenReady picks pause versus play. Buffering
     * or ended states leave it unchanged.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        // Player is ready
        if (playbackState == Player.STATE_READY) {
            showNotification(willPlay = playWhenReady)
        }
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // Returns the superclass result, false, so a later bind does not get onRebind.
        detachPlayback()
        return super.onUnbind(intent)
    }

    /* Private functions */

    private suspend fun fetchLargeIcon(contentItem: ContentItem?): Bitmap? = withContext(Dispatchers.IO) {
        Logger.info("Fetching large icon...")

        // Prefers the still image, then poster, then thumbnail; with no item or no URL the result
        // is null and the notification has no large icon.
        val imageUrl = contentItem?.imageStill ?: contentItem?.imagePoster ?: contentItem?.imageThumbnail

        when (imageUrl) {
            is String -> {
                ResourceLoader.loadBitmap(imageUrl, notificationLargeIconSize, notificationLargeIconSize)
            }
            else -> null
        }
    }

    /**
     * The icon is looked up by resource name, falling back through iconNameOrDefault; the callback
     * runs when the session triggers this action.
     */
    private fun getMediaSessionAction(context: Context, iconName: String, @StringRes titleResId: Int, action: String, callback: () -> Unit) = VideoPlayer.MediaSessionCustomAction(
        action = action,
        name = context.getString(titleResId),
        icon = ViewUtils.getDrawableResId(context, iconName.iconNameOrDefault()),
        callback = callback
    )

    /**
     * The button sends a broadcast to MediaSessionReceiver with the given action string; the
     * service itself does not receive it.
     */
    private fun getPlaybackAction(context: Context, iconName: String, @StringRes titleResId: Int, action: String): NotificationCompat.Action {
        return NotificationCompat.Action.Builder(
            IconCompat.createWithResource(context, ViewUtils.getDrawableResId(context, iconName.iconNameOrDefault())),
            context.getString(titleResId),
            with(MediaSessionReceiver) { context.createBroadcastIntent(REQUEST_CODE_NOTIFICATION, action) }
        ).build()
    }

    /**
     * Polls every 100 ms. The session is read again after the loop, so if it became null in
     * between the callback is skipped.
     */
    private suspend fun whenMediaSessionReady(player: VideoPlayer, callback: suspend (MediaSessionCompat) -> Unit) {
        while (true) {
            if (player.mediaSession != null) {
                break
            }

            delay(100)
        }

        player.mediaSession?.also {
            callback(it)
        }
    }

    /**
     * A missing controller or state counts as not playing and keeps the loop polling every 100 ms.
     */
    private suspend fun whenPlaying(mediaSession: MediaSessionCompat, callback: () -> Unit) {
        while (true) {
            val playbackState = mediaSession.controller?.playbackState

            when (playbackState?.state) {
                PlaybackStateCompat.STATE_PLAYING -> {
                    break
                }
            }

            delay(100)
        }

        callback()
    }

    private fun hideNotification() {
        // Passing true removes the foreground notification along with the foreground state.
        @Suppress("DEPRECATION")
        stopForeground(true)
    }

    private fun isBackgroundRestrictedApp(context: Context): Boolean {
        // Only P and later can report a user background restriction; earlier versions or a missing
        // manager give false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            return activityManager?.isBackgroundRestricted ?: false
        }

        return false
    }

    private fun isInForeground(player: VideoPlayer): Boolean {
        // The player counts as in the foreground only if its view has a lifecycle owner at least
        // RESUMED; no owner gives false.
        val isView = player.view.findViewTreeLifecycleOwner()?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) ?: false
        return isView
    }

    /**
     * Without an explicit value the button follows isPlaying, or shows play when no player is
     * attached.
     */
    private fun showNotification(willPlay: Boolean = videoPlayer?.isPlaying ?: false) {
        notificationBuilder
            .clearActions()
            .addAction(actionRewind)
            .addAction(if (willPlay) actionPause else actionPlay)
            .addAction(actionFastForward)

        notificationBuilder.setContentTitle(notificationContentTitle)
        notificationBuilder.setContentText(notificationContentText)
        notificationBuilder.setSubText(notificationContentDescription)

        notificationBuilder.setLargeIcon(notificationLargeIcon)
        notificationBuilder.setStyle(notificationStyle)

        notificationBuilder.setContentIntent(notificationContentIntent)

        // Foreground is skipped only when the player is not resumed and the app is background
        // restricted; then the notification is merely posted. Resumed or unrestricted in any
        // combination goes foreground.
        if ((videoPlayer?.let { player ->
                isInForeground(player)
            } ?: false) || !isBackgroundRestrictedApp(this)) {
            startForegroundCompat(
                this,
                PLAYBACK_NOTIFICATION_ID,
                notificationBuilder.build(),
                FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            )
        } else {
            notificationManager.notify(PLAYBACK_NOTIFICATION_ID, notificationBuilder.build())
        }
    }

    private fun startForegroundCompat(service: Service, id: Int, notification: Notification, type: Int) {
        // The three-argument overload with a service type exists from Q; earlier versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(id, notification, type)
        } else {
            @Suppress("DEPRECATION") service.startForeground(id, notification)
        }
    }

    /* Internal classes */

    inner class LocalBinder : Binder() {
        /**
         * Gives same-process clients the service instance so they can call attachPlayback and
         * detachPlayback directly.
         */
        fun getService() = this@PlaybackNotificationService
    }

    private object NotificationChannelFactory : () -> NotificationChannel {
        override fun invoke(): NotificationChannel {
            // The id must equal PLAYBACK_NOTIFICATION_CHANNEL_ID or the builder posts to a channel
            // that was never created; the channel is silent, without lights, vibration or badge.
            return NotificationChannel(
                "com.example.mediaapp.MEDIA_PLAYBACK",
                "Media playback",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                enableLights(false)
                enableVibration(false)
                setSound(null, null)
                setShowBadge(false)
                setBypassDnd(false)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    setAllowBubbles(false)
                }
            }
        }
    }
}
