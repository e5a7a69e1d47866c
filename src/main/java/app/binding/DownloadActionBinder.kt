/*
 * Maps a content item's download state to an icon and turns taps on that icon into
 * download-manager calls or app actions. resolveIcon and onDownloadAction switch on the same
 * states: no download or a failed or expired one starts a download, a running one pauses, a paused
 * one resumes, and queued or finished ones open the downloads page or, on that page, play the
 * item. Icons are loaded lazily, and a single progress drawable is reused for every in-progress
 * state.
 */
package app.binding

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import actions.ButtonActions.ActionListener
import app.api.NetworkResult
import app.drawables.ProgressIconDrawable
import app.extensions.ViewUtils
import app.userdata.UserDataStore
import tv.accedo.one.core.model.OneActionLogin
import tv.accedo.one.core.model.OneActionNavigateInternal
import tv.accedo.one.core.model.OneActionPlay
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.network.NetworkErrorCodes
import tv.accedo.one.core.plugins.interfaces.DownloadManager
import tv.accedo.one.core.plugins.interfaces.DownloadManager.DownloadState

class DownloadActionBinder(
    private val context: Context,
    private val downloadManager: DownloadManager?,
    private val userDataStore: UserDataStore,
    actionListener: ActionListener?,
    private val isDownloadsPage: Boolean,
    @ColorRes private val iconColorRes: Int,

    ) {

    private val activity: Activity? = ViewUtils.findActivity(context)

    /**
     * The listener is taken from the context first, then from its activity, and only then from the
     * constructor argument.
     */
    private val actionListener: ActionListener? = when {
        context is ActionListener -> {
            context
        }
        activity is ActionListener -> {
            activity
        }
        else -> {
            actionListener
        }
    }

    private val downloadIcon = lazy { ViewUtils.getIconDrawable(context, "download") }
    private val pauseIcon = lazy { ViewUtils.getIconDrawable(context, "pause") }
    private val playIcon = lazy { ViewUtils.getIconDrawable(context, "play") }
    private val downloadedIcon = lazy { ViewUtils.getIconDrawable(context, "downloaded") }
    private val refreshIcon = lazy { ViewUtils.getIconDrawable(context, "refresh") }
    /**
     * Created once per binder: each in-progress call to resolveIcon reconfigures this same
     * drawable's icon and progress, so every in-progress result is one shared instance.
     */
    private val progressIndicator = lazy {
        ProgressIconDrawable(context).run {
            val progressColor = ViewUtils.getColor(context, iconColorRes)
            val trackColor = ViewUtils.getColorWithAlpha(context, iconColorRes, 0.2f)
            setColors(progressColor, trackColor)
            setDimensions(15f, 1.5f)
        }
    }

    fun resolveIcon(oneDownload: DownloadManager.OneDownload?): Drawable? {
        return when (oneDownload?.state) {
            null -> downloadIcon.value
            DownloadState.QUEUED, DownloadState.INITIALIZING -> {
                progressIndicator.value.apply {
                    setIcon(downloadIcon.value)
                    setProgress(oneDownload.progress / 100)
                }
            }
            DownloadState.DOWNLOADING -> {
                progressIndicator.value.apply {
                    setIcon(pauseIcon.value)
                    setProgress(oneDownload.progress / 100)
                }
            }
            DownloadState.PAUSED -> {
                progressIndicator.value.apply {
                    setIcon(playIcon.value)
                    setProgress(oneDownload.progress / 100)
                }
            }
            DownloadState.DOWNLOADED -> downloadedIcon.value
            DownloadState.EXPIRED, DownloadState.FAILED -> {
                refreshIcon.value?.also {
                    // On the downloads page without network the retry icon is drawn at half
                    // opacity (alpha 128 of 255) to show a retry cannot start; elsewhere it is
                    // fully opaque. Setting alpha changes the lazily held drawable, so it is set
                    // on every call to clear an earlier dimming.
                    val isDisabled = isDownloadsPage && !ViewUtils.isNetworkAvailable(context)
                    it.alpha = when {
                        isDisabled -> 128
                        else -> 255
                    }
                }
            }
        }
    }

    fun onDownloadAction(item: ContentItem, download: DownloadManager.OneDownload?) {
        // Without a download manager, taps do nothing.
        val downloadManager = downloadManager ?: return
        when (download?.state) {
            null, DownloadState.EXPIRED, DownloadState.FAILED -> {
                // Same offline rule as the dimmed retry icon: on the downloads page without
                // network, no new download or retry is started.
                val isDisabled = isDownloadsPage && !ViewUtils.isNetworkAvailable(context)
                if (!isDisabled) {
                    downloadManager.download(item)
                }
            }
            DownloadState.QUEUED, DownloadState.INITIALIZING -> {
                // A queued or initializing download is not paused; outside the downloads page the
                // tap opens that page, and on it nothing happens.
                if (!isDownloadsPage) {
                    actionListener?.handleAction(
                        OneActionNavigateInternal.instance("DOWNLOADS")
                    )
                }
            }
            DownloadState.DOWNLOADING -> {
                downloadManager.pauseDownload(item.id)
            }
            DownloadState.PAUSED -> {
                downloadManager.resumeDownload(item.id)
            }
            DownloadState.DOWNLOADED -> {
                if (isDownloadsPage) {
                    // Playback on the downloads page needs a logged-in user; a logged-out user is
                    // sent to login when online, or shown an authentication-required error when
                    // offline.
                    when {
                        userDataStore.isLoggedIn -> {
                            actionListener?.handleAction(
                                OneActionPlay.instance(item.id, item.type)
                            )
                        }
                        ViewUtils.isNetworkAvailable(context) -> {
                            actionListener?.handleAction(
                                OneActionLogin.instance()
                            )
                        }
                        else -> {
                            actionListener?.showError(
                                NetworkResult.Error<Unit>(code = NetworkErrorCodes.AUTHENTICATION_REQUIRED)
                            )
                        }
                    }
                } else {
                    actionListener?.handleAction(
                        OneActionNavigateInternal.instance("DOWNLOADS")
                    )
                }
            }
        }
    }

}
