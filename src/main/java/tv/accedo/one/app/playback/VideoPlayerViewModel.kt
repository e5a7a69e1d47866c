/*
 * Drives the video player. setVideo loads a PlaybackItem into descriptor, either from a stored
 * download when the playback API is off or from the repositories. Most other calls read that
 * descriptor's markers, refs and contentItem, so they do nothing until setVideo has posted one.
 * Failures go to error, next-up results go to meta and items, and ad tracking details go to
 * adInfo. Progress and interrupt reports run on GlobalScope, so they are not cancelled with the
 * ViewModel, while loading work runs on viewModelScope.
 */
package tv.accedo.one.app.playback

import android.app.Application
import android.content.Context
import tv.accedo.one.app.beacon.BeaconWorker
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.NetworkResult
import app.extensions.AdTrackingInfo
import app.extensions.getAdTrackingInfo
import app.extensions.isPlaybackApiEnabled
import app.extensions.ViewUtils.isTablet
import app.extensions.ViewUtils.isTv
import logging.Logger
import app.repository.BeaconRepository
import app.repository.ContentRepository
import app.repository.PlaybackItem
import app.repository.PlaybackRepository
import app.repository.getPlaybackDescriptorWithContentItem
import app.userdata.UserDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.ItemSearchParams
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.Meta
import tv.accedo.one.core.model.content.PlaybackDescriptor
import tv.accedo.one.core.model.content.PlaybackDescriptor.Watched
import tv.accedo.one.core.network.NetworkErrorCodes
import tv.accedo.one.core.plugins.interfaces.DownloadManager

class VideoPlayerViewModel(
    application: Application,
    private val playbackRepository: PlaybackRepository,
    private val contentRepository: ContentRepository,
    private val userDataStore: UserDataStore,
    private val downloadManager: DownloadManager?,
    private val beaconRepository: BeaconRepository
) : AndroidViewModel(application) {
    /**
     * Set by setVideo together with searchParams each time a new video is loaded.
     */
    private var videoId: String? = null
    private var videoType: String? = null
    private var searchParams: ItemSearchParams? = null

    private val _error = MutableLiveData<NetworkResult.Error<*>>()
    val error: LiveData<NetworkResult.Error<*>> = _error
    private val _descriptor = MutableLiveData<PlaybackItem>()
    val descriptor: LiveData<PlaybackItem> = _descriptor
    private val _meta = MutableLiveData<Meta>()
    val meta: LiveData<Meta> = _meta
    private val _items = MutableLiveData<List<ContentItem>>()
    val items: LiveData<List<ContentItem>> = _items
    private val _adTrackInfo = MutableLiveData<AdTrackingInfo>()
    val adInfo: LiveData<AdTrackingInfo> = _adTrackInfo

    val appContext: Context get() = getApplication<Application>().applicationContext

    /**
     * Reports an interrupt at the item's end marker; nothing is sent when no descriptor has been
     * loaded yet.
     */
    fun sendPlaybackInterruptAtEnd() {
        val end = descriptor.value?.let {
            it.markers.end
        } ?: return
        sendPlaybackInterrupt(end)
    }

    /**
     * Running on GlobalScope lets the request finish even after the player screen clears this
     * ViewModel; a missing interrupt ref skips the call.
     */
    fun sendPlaybackInterrupt(ms: Int) = GlobalScope.launch(Dispatchers.IO) {
        val interruptUrl = descriptor.value?.let {
            it.refs?.interrupt
        } ?: return@launch
        playbackRepository.sendPlaybackInterrupt(interruptUrl, ms)
    }

    fun sendPlaybackProgress(
        ms: Int,
        duration: Int,
        progressEvent: Map<String, Any>?,
        context: BindingContext?
    ) = GlobalScope.launch(Dispatchers.IO) {
        // Prevents a division by zero when computing the percentage below.
        if (duration <= 0) return@launch
        val item = descriptor.value ?: return@launch
        // For example, ms 30000 with duration 120000 gives percentage 25, using integer division,
        // and the item counts as finished once ms reaches markers.end.
        val progress = Watched.Progress(
            percentage = (ms * 100) / duration,
            seconds = ms,
            finished = ms >= item.markers.end
        )
        // Progress is saved locally before either reporting path runs, so it is stored even when
        // nothing is sent remotely.
        userDataStore.setPlaybackProgress(item.contentItem.id, progress)
        // With the playback API on, seconds go to the server's beacon ref. Otherwise the
        // progressEvent template is bound and queued for BeaconWorker, and that needs both
        // progressEvent and context to be non-null.
        if (isPlaybackApiEnabled(appContext)) {
            val progressUrl = item.refs?.beacon ?: return@launch
            Logger.instance.debug("updatePlaybackProgress. position(s): $ms, ref: $progressUrl")
            playbackRepository.updatePlaybackProgress(progressUrl, progress.seconds)
        } else if (progressEvent != null && context != null) {
            val payload = bindPayload(progressEvent, context)
            beaconRepository.updateBeacon(payload)
            BeaconWorker.enqueue(appContext)
        }
    }

    fun sendPlaybackResume() = viewModelScope.launch(Dispatchers.IO) {
        // With no resume ref nothing is sent; only a failed request is published to error.
        when (val result = playbackRepository.sendPlaybackResume(descriptor.value?.refs?.resume ?: return@launch)) {
            is NetworkResult.Error -> _error.postValue(result)
            else -> Unit
        }
    }

    fun setVideo(id: String, type: String, searchParams: ItemSearchParams?) =
        viewModelScope.launch(Dispatchers.Main) {
            videoId = id
            videoType = type
            this@VideoPlayerViewModel.searchParams = searchParams
            // Without the playback API, a downloaded item is played from its stored descriptor
            if (!isPlaybackApiEnabled(appContext) && downloadManager?.isDownloaded(id) == true) {
                // If the download record has vanished, an error with NO_CODE is reported instead
                // of falling back to the network.
                val download = downloadManager.getDownload(id).value
                    ?: return@launch run { _error.value = NetworkResult.Error<PlaybackItem>(NetworkErrorCodes.NO_CODE) }
                val playback = download.metadata.descriptor
                // Without saved progress, playback starts from a default Progress.
                val progress = userDataStore.getPlaybackProgress(id) ?: Watched.Progress()
                // refs is null here, so interrupt, resume and server beacon calls skip offline
                // playback.
                _descriptor.value = PlaybackItem(
                    playbackInfo = playback.downloadInfo,
                    markers = playback.markers,
                    watched = Watched(progress = progress),
                    refs = null,
                    events = playback.events,
                    contentItem = download.metadata.contentItem,
                    contentItemPlayed = null
                )
                return@launch
            }
            // Fetches the descriptor and its content item together; the result replaces descriptor
            // or is published to error.
            val result = contentRepository.getPlaybackDescriptorWithContentItem(playbackRepository, id, type, searchParams)
            when (result) {
                is NetworkResult.Success -> {
                    _descriptor.value = result.data
                }
                is NetworkResult.Error -> _error.value = result
            }
        }

    /**
     * String values are evaluated as expressions against bindingContext, and other values are
     * copied unchanged. The not-null assertion holds because keys come from the same map and its
     * value type is non-null.
     */
    private fun bindPayload(payload: Map<String, Any>, bindingContext: BindingContext): Map<String, Any> {
        val result = mutableMapOf<String, Any>()
        payload.keys.forEach { key ->
            val value =
                if (payload[key] is String) bindingContext.evaluate(payload[key] as String)
                else payload[key]!!
            result[key] = value
        }
        return result
    }

    /**
     * Uses the current item's refsNext. BINGE keeps the first item, and UP_NEXT keeps up to 4 on
     * tablets, 5 on TV and 3 otherwise, with tablet checked first. Any other type updates meta but
     * leaves items unchanged.
     */
    fun fetchPlayNext() = viewModelScope.launch(Dispatchers.Main) {
        val refsNext = getRefsNext() ?: return@launch
        val result = withContext(Dispatchers.IO) {
            contentRepository.getPaginatedByUrl(refsNext)
        }
        if (result !is NetworkResult.Success) return@launch
        _meta.value = result.data.meta
        val nextItems = result.data.data
        when (_meta.value?.type) {
            "BINGE" -> _items.value = nextItems.take(1)
            "UP_NEXT" -> {
                val maxSpaces = when {
                    isTablet(appContext) -> 4
                    isTv(appContext) -> 5
                    else -> 3
                }
                _items.value = nextItems.take(maxSpaces)
            }
        }
    }

    /**
     * The callback runs on the IO dispatcher, not the main thread, and items without a
     * videoPlayback URL are skipped silently.
     */
    fun fetchPlaybackDescriptor(contentItem: ContentItem, callback: (PlaybackDescriptor) -> Unit) =
        viewModelScope.launch(Dispatchers.IO) {
            val playbackUrl = contentItem.videoPlayback ?: return@launch
            val descriptorResult = playbackRepository.getPlaybackDescriptor(playbackUrl)
            if (descriptorResult is NetworkResult.Success) {
                callback(descriptorResult.data)
            } else if (descriptorResult is NetworkResult.Error<PlaybackDescriptor>) {
                _error.postValue(descriptorResult)
            }
        }

    fun requestAdvertisingTrackInfo()= viewModelScope.launch(Dispatchers.Main) {
        // If fetching the tracking info exceeds 5 seconds, tracking counts as limited, so playback
        // waiting for adInfo goes on.
        val trackingInfo = withTimeoutOrNull(5000) { appContext.getAdTrackingInfo() }
            ?: AdTrackingInfo(adIdType = "", adId = "", limitAdTracking = true)
        Logger.instance.info("Advertising track info: $trackingInfo")
        _adTrackInfo.value = trackingInfo
    }

    /**
     * Returns null when there is no descriptor, no content item or no next ref.
     */
    fun getRefsNext() = descriptor.value?.let {
        it.contentItem?.refsNext
    }
}
