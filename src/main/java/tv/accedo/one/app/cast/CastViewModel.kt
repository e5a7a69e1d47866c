/*
 * Listens to the shared cast context once initCast registers the session and cast-state listeners,
 * and onCleared removes them. All outcomes go through one castResult LiveData, as state changes or
 * failures. castItem fetches a playback descriptor and hands its media info to loadMedia. When
 * casting is unavailable, castContext is null and every call does nothing or returns false.
 */
package tv.accedo.one.app.cast

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiConfig
import app.api.NetworkResult
import app.cast.CastSessionCallback
import app.cast.buildMediaInfo
import app.cast.isCastAvailable
import app.repository.ConfigRepository
import app.repository.ContentRepository
import app.repository.PlaybackRepository
import app.repository.getPlaybackDescriptorWithContentItem
import app.userdata.UserDataStore
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.common.api.Status
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.buildJsonObject
import logging.Logger
import tv.accedo.one.core.model.ItemSearchParams
import videoplayer.ContentMapper

/**
 * Sends items to a cast device: the session, the handshake with the receiver on the configured
 * channel, and loading an item's media on the remote player.
 */
class CastViewModel(
    val application: Context,
    private val configRepository: ConfigRepository,
    private val contentRepository: ContentRepository,
    private val playbackRepository: PlaybackRepository,
    private val userDataStore: UserDataStore,
    @Suppress("UNUSED_PARAMETER") apiConfig: ApiConfig,
) : ViewModel() {

    /**
     * A single LiveData carries both the progress states and the failures.
     */
    sealed class CastResult {
        class Failure(val error: NetworkResult.Error<*>) : CastResult()
        class StateChange(val state: State) : CastResult()

        enum class State {
            SESSION_STARTED,
            SESSION_ENDED,
            SHOW_INTRODUCTORY_OVERLAY,
            PLAYBACK_DESCRIPTOR_FETCHING,
            PLAYBACK_DESCRIPTOR_FETCHED,
            REMOTE_MEDIA_LOADING,
            REMOTE_MEDIA_LOADED,
        }
    }

    /**
     * Reads the config again on every access and takes the first enabled cast entry.
     */
    private val castConfig get() = configRepository.getS3ConfigOrDefault().features.cast.firstOrNull { it.enabled }

    /** Cast is enabled in the config, and the Cast framework and Play services work here. */
    val isCastAvailable: Boolean by lazy { castConfig != null && application.isCastAvailable() }

    private val mutableCastResult = MutableLiveData<CastResult>()
    val castResult: LiveData<CastResult> = mutableCastResult

    private val castContext: CastContext?
        get() = if (isCastAvailable) CastContext.getSharedInstance(application) else null

    private val castStateListener = CastStateListener { state ->
        // Devices were found: the introductory overlay may be shown once.
        if (state != CastState.NO_DEVICES_AVAILABLE && castConfig?.properties?.introductionOverlayEnabled == true) {
            mutableCastResult.value = CastResult.StateChange(CastResult.State.SHOW_INTRODUCTORY_OVERLAY)
        }
    }

    private val sessionListener = object : CastSessionCallback {
        // A new session handshakes and then reports SESSION_STARTED; a resumed one only handshakes
        // and reports no state.
        override fun onSessionStarted(session: CastSession, sessionId: String) {
            handshake(session)
            mutableCastResult.value = CastResult.StateChange(CastResult.State.SESSION_STARTED)
        }

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
            handshake(session)
        }

        override fun onSessionEnded(session: CastSession, code: Int) {
            mutableCastResult.value = CastResult.StateChange(CastResult.State.SESSION_ENDED)
        }
    }

    fun initCast() {
        // Registration happens only here; without initCast, no session or overlay states are ever
        // published.
        val context = castContext ?: return
        context.sessionManager.addSessionManagerListener(sessionListener, CastSession::class.java)
        context.addCastStateListener(castStateListener)
    }

    fun sessionManager(): SessionManager? = castContext?.sessionManager

    private fun castSession(): CastSession? = sessionManager()?.currentCastSession

    fun isConnected(): Boolean = castSession()?.isConnected == true

    /**
     * A session that is still connecting counts as casting, but not as connected.
     */
    fun isCasting(): Boolean = isConnected() || castSession()?.isConnecting == true

    fun isCastSessionActive(): Boolean = isConnected()

    /** A cast device can be reached. */
    fun isCastReady(): Boolean = castContext?.castState?.let { it != CastState.NO_DEVICES_AVAILABLE } == true

    /** Sends the organisation and API hashes to the receiver on the configured channel. */
    private fun handshake(session: CastSession) = viewModelScope.launch {
        val properties = castConfig?.properties ?: return@launch
        // Without a configured channel, no message is sent and no failure is reported.
        if (properties.channel.isEmpty()) return@launch
        val message = buildJsonObject(HashJsonBuilder(properties.orgHash, properties.apiHash)).toString()
        // Suspends until the result callback resumes the continuation with the send status.
        val status = suspendCancellableCoroutine<Status> { continuation ->
            session.sendMessage(properties.channel, message).setResultCallback(HandshakeResultCallback<Status>(continuation))
        }
        // A failed send reports a Failure with an empty error.
        if (!status.isSuccess) mutableCastResult.value = CastResult.Failure(NetworkResult.Error<Unit>())
    }

    /** Fetches the item's descriptor and plays it on the cast device from the watched position. */
    fun castItem(itemId: String, itemType: String, searchParams: ItemSearchParams?) = viewModelScope.launch {
        mutableCastResult.value = CastResult.StateChange(CastResult.State.PLAYBACK_DESCRIPTOR_FETCHING)
        // An error ends here as a Failure, with no further states.
        when (val result = contentRepository.getPlaybackDescriptorWithContentItem(playbackRepository, itemId, itemType, searchParams)) {
            is NetworkResult.Error -> mutableCastResult.value = CastResult.Failure(result)
            is NetworkResult.Success -> {
                mutableCastResult.value = CastResult.StateChange(CastResult.State.PLAYBACK_DESCRIPTOR_FETCHED)
                val item = result.data
                // The item counts as live when any of its streams is live.
                val isLive = item.playbackInfo.videoStreams.any { it.live }
                // Playback starts from the item's watched position.
                loadMedia(item.buildMediaInfo(application, userDataStore.user, isLive), ContentMapper.toWatchedPosition(item.watched))
            }
        }
    }

    /** Loads [mediaInfo] on the remote player at [position] ms. */
    fun loadMedia(mediaInfo: MediaInfo, position: Long) {
        // Without a session or remote client, it returns without publishing any state.
        val client = castSession()?.remoteMediaClient ?: return
        mutableCastResult.value = CastResult.StateChange(CastResult.State.REMOTE_MEDIA_LOADING)
        // Autoplay is on, and the start time is the position in milliseconds.
        val request = MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setAutoplay(true).setCurrentTime(position).build()
        // The callback publishes REMOTE_MEDIA_LOADED, or logs the status message and publishes a
        // Failure with an empty error.
        client.load(request).setResultCallback { result ->
            mutableCastResult.value = if (result.status.isSuccess) {
                CastResult.StateChange(CastResult.State.REMOTE_MEDIA_LOADED)
            } else {
                Logger.warn("Remote media load failed: ${result.status.statusMessage}")
                CastResult.Failure(NetworkResult.Error<Unit>())
            }
        }
    }

    override fun onCleared() {
        // When casting is unavailable, nothing was registered and nothing is removed.
        castContext?.run {
            sessionManager.removeSessionManagerListener(sessionListener, CastSession::class.java)
            removeCastStateListener(castStateListener)
        }
    }
}
