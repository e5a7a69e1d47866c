/*
 * Adapts the Brightcove offline catalog to the app's download-manager contract. Catalog files are
 * stored under the app's files folder. A download starts with a DRM license request when the
 * stream has DRM, then a media-track lookup, then the catalog's download request. Catalog events
 * come back through the listener overrides, and most of them launch a main-thread resync that also
 * posts an error for status code 16. The state shown for each item is derived from stored metadata
 * plus the catalog's own status. The Wi-Fi-only preference is pushed into the catalog at
 * construction and again on each change.
 */
package tv.accedo.one.player.brightcove.offline

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import app.extensions.getNetworkType
import app.extensions.ignoreResult
import app.extensions.isDownloadExpired
import logging.Logger
import javax.inject.Provider
import app.repository.ContentRepository
import app.repository.PlaybackRepository
import app.res.ids.toBrightcoveVideo
import app.userdata.PreferencesDataStore
import com.brightcove.player.drm.CustomerRightsTokenConfig
import com.brightcove.player.edge.AbstractOfflineCatalog
import com.brightcove.player.edge.OfflineCallback
import com.brightcove.player.edge.OfflineCatalog
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventEmitterImpl
import com.brightcove.player.event.EventListener
import com.brightcove.player.model.Video
import com.brightcove.player.network.DownloadStatus
import com.brightcove.player.offline.MediaDownloadable
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ConcurrentHashMap
import tv.accedo.one.core.model.config.OfflineConfig
import tv.accedo.one.core.offline.DownloadManagerBase
import tv.accedo.one.core.plugins.interfaces.DownloadManager
import tv.accedo.one.core.plugins.interfaces.DownloadManager.DownloadState
import tv.accedo.one.core.plugins.interfaces.DownloadManager.DownloadState.DOWNLOADED
import tv.accedo.one.core.plugins.interfaces.DownloadManager.DownloadState.DOWNLOADING
import tv.accedo.one.core.plugins.interfaces.DownloadManager.DownloadState.EXPIRED
import tv.accedo.one.core.plugins.interfaces.DownloadManager.DownloadState.FAILED
import tv.accedo.one.core.plugins.interfaces.DownloadManager.DownloadState.INITIALIZING
import tv.accedo.one.core.plugins.interfaces.DownloadManager.DownloadState.PAUSED
import tv.accedo.one.core.plugins.interfaces.DownloadManager.DownloadState.QUEUED
import tv.accedo.one.core.plugins.interfaces.DownloadManager.OneDownload

/**
 * Constructor arguments pass straight to DownloadManagerBase; this class adds only the Brightcove
 * catalog and registers itself as the catalog's download event listener.
 */
internal class OneBrightcoveDownloadManager(
	context: Context,
	offlineConfig: OfflineConfig,
	contentRepository: ContentRepository,
	playbackRepository: PlaybackRepository,
	preferencesDataStore: PreferencesDataStore,
	networkTimeProvider: Provider<Long>
) : DownloadManagerBase(
	context,
	offlineConfig,
	contentRepository,
	playbackRepository,
	preferencesDataStore,
	networkTimeProvider
), MediaDownloadable.DownloadEventListener {

	/**
	 * Built once per manager; the network flags start from the stored preference, which defaults
	 * to Wi-Fi only, so without a stored value mobile, metered and roaming downloads are all
	 * blocked.
	 */
	private val catalog = OfflineCatalog.Builder(context, EventEmitterImpl(), "")
			.setBaseURL("https://edge.api.brightcove.com/playback/v1")
			.setDownloadFileCreator {
				// Every downloaded file goes under this fixed folder in internal storage, named by
				// OFFLINE_FOLDER.
				File(context.filesDir, OFFLINE_FOLDER)
			}
			.build().apply {
				val downloadOverWifiOnly = preferencesDataStore.getBoolean(
					"download_over_wifi_only",
					true
				)
				// The three flags always move together: a true preference turns all three off, a
				// false one turns all three on.
				setMobileDownloadAllowed(!downloadOverWifiOnly)
				setMeteredDownloadAllowed(!downloadOverWifiOnly)
				setRoamingDownloadAllowed(!downloadOverWifiOnly)
				// Registering here routes catalog events to the onDownload overrides below from
				// construction on.
				addDownloadEventListener(this@OneBrightcoveDownloadManager)
			}

	override fun pauseDownload(itemId: String) {
		catalog.pauseVideoDownload(itemId)
		Logger.info("pauseDownload($itemId)")
	}

	override fun resumeDownload(itemId: String) {
		catalog.resumeVideoDownload(itemId)
		Logger.info("resumeDownload($itemId)")
	}

	/**
	 * Base state is cleared first, then each video returned by findAllQueuedVideoDownload is
	 * deleted from the catalog.
	 */
	override suspend fun clear() {
		super.clear()
		catalog.findAllQueuedVideoDownload().forEach {
			catalog.deleteVideo(it)
		}
	}

	@Suppress("UNCHECKED_CAST")
	private fun AbstractOfflineCatalog.getMediaDownloadableCache(): ConcurrentHashMap<String, MediaDownloadable> {
		// getDeclaredField throws NoSuchFieldException when the catalog class has no field of this
		// name; the cast assumes the field holds a map of video id to downloadable.
		val field = AbstractOfflineCatalog::class.java.getDeclaredField("mediaDownloadableCache")
		field.isAccessible = true
		return field.get(this) as ConcurrentHashMap<String, MediaDownloadable>
	}

	/**
	 * The catalog copy is removed before the base class drops its own record of the item.
	 */
	override suspend fun deleteDownload(itemId: String) {
		catalog.deleteVideo(itemId)
		super.deleteDownload(itemId)
	}

	/**
	 * Looks up catalog status on the IO dispatcher once per item, one after another; progress and
	 * maxSize are copied unchanged from that status.
	 */
	override suspend fun List<OneDownload.Metadata>.toOneDownloads(): List<OneDownload> =
		map { metadata ->
			val downloadStatus = withContext(Dispatchers.IO) {
				catalog.getVideoDownloadStatus(metadata.contentItem.id)
			}
			OneDownload(
				metadata,
				getOneStatus(downloadStatus, metadata),
				downloadStatus.progress.toFloat(),
				downloadStatus.maxSize
			)
		}

	/**
	 * Checks run in a fixed order and the first match wins: the failed flag beats everything, an
	 * empty stream URL yields INITIALIZING, and expiry beats any catalog code. Codes -3, -2, -1
	 * and 1 all show as QUEUED, and any code not listed falls to FAILED. Example: not failed, URL
	 * set, not expired and code 2 gives DOWNLOADING; the same item with failed set gives FAILED
	 * whatever the code.
	 */
	private fun getOneStatus(
		downloadStatus: DownloadStatus,
		metadata: OneDownload.Metadata
	): DownloadState {
		if (metadata.failed) return FAILED
		if (metadata.videoStream.url.isEmpty()) return INITIALIZING
		// Expiry is judged against the time from networkTimeProvider, not the device clock.
		if (metadata.descriptor.isDownloadExpired(networkTimeProvider.get())) {
			return EXPIRED
		} else {
			// Brightcove download status codes
			return when (downloadStatus.code) {
				-3,
				-2,
				-1,
				1 -> QUEUED
				2 -> DOWNLOADING
				8 -> DOWNLOADED
				16 -> FAILED
				4 -> EXPIRED
				-4 -> PAUSED
				0 -> INITIALIZING
				else -> FAILED
			}
		}
	}

	override suspend fun renewDownload(
		metadata: OneDownload.Metadata
	): Boolean {
		// An empty drms list returns true without touching the catalog; otherwise the coroutine
		// waits for the event delivered to LicenseAcquiredListener.
		return if (metadata.videoStream.drms.isNotEmpty()) {
			suspendCoroutine { continuation ->
				catalog.requestPurchaseLicense(
					metadata.videoStream.toBrightcoveVideo(metadata.contentItem),
					LicenseAcquiredListener(continuation),
					CustomerRightsTokenConfig.empty()
				)
			}
		} else {
			true
		}
	}

	override suspend fun startDownload(
		metadata: OneDownload.Metadata
	): Boolean {
		// A license failure returns false here, before any track lookup is made.
		return if (renewDownload(metadata)) {
			val catalogVideo = metadata.videoStream.toBrightcoveVideo(metadata.contentItem)
			// The track lookup is capped at 31000 ms; if the listener has not resumed by then the
			// result is null and the download is reported as failed.
			val mediaTrackResult = withTimeoutOrNull(31000L) {
				suspendCancellableCoroutine { continuation ->
					catalog.getMediaFormatTracksAvailable(
						catalogVideo,
						MediaDownloadable.MediaFormatListener { mediaDownloadable, configurationBundle ->
							continuation.resume(
								mediaDownloadable to configurationBundle
							)
						}
					)
				}
			}

			if (mediaTrackResult != null) {
				val (mediaDownloadable, configurationBundle) = mediaTrackResult
				// The configuration bundle from the listener is applied, and the downloadable is
				// stored in the catalog's private cache under the video id, so the catalog holds
				// this configured instance when downloadVideo runs.
				mediaDownloadable.setConfigurationBundle(configurationBundle)
				catalog.getMediaDownloadableCache()[catalogVideo.id] = mediaDownloadable

				// Resolves through DownloadStartCallback; true means the catalog accepted the
				// request, not that the file has finished.
				suspendCoroutine { continuation ->
					catalog.downloadVideo(catalogVideo,
						DownloadStartCallback(continuation, metadata)
					)
				}
			} else {
				Logger.warn("Failed to create downloadable ${metadata.contentItem.id}")
				false
			}
		} else {
			Logger.warn("Failed to acquire DRM license keys for content ${metadata.contentItem.id}")
			false
		}
	}

	/**
	 * Each call launches its own main-thread coroutine that resyncs the whole list with
	 * syncDownloads(false), so every progress event triggers a full sync. Callers without a status
	 * get a default DownloadStatus, which is used only for its code check.
	 */
	private fun postUpdates(video: Video? = null, status: DownloadStatus = DownloadStatus()) {
		GlobalScope.launch(Dispatchers.Main) {
			syncDownloads(false)
			// Code 16 is the code getOneStatus maps to FAILED; only for it is the item's reason
			// message, read as a string resource, shown through postError.
			if (status.code == 16) {
				downloads.value?.find {
					// The Brightcove video id is the content id (toBrightcoveVideo); a null video
					// matches nothing, so no error is posted.
					it.metadata.contentItem.id == video?.id
				}?.metadata?.let { metadata ->
					postError(metadata.contentItem, context.getString(status.reasonMessage))
				}
			}
		}.ignoreResult()
	}

	/**
	 * Cancel and delete events only log; no resync is launched for them.
	 */
	override fun onDownloadCanceled(video: Video) {
		Logger.debug("onDownloadCanceled()")
	}

	override fun onDownloadCompleted(video: Video, downloadStatus: DownloadStatus) {
		postUpdates(video, downloadStatus)
	}

	override fun onDownloadDeleted(video: Video) {
		Logger.debug("onDownloadDeleted()")
	}

	override fun onDownloadFailed(video: Video, downloadStatus: DownloadStatus) {
		postUpdates(video, downloadStatus)
	}

	override fun onDownloadPaused(video: Video, downloadStatus: DownloadStatus) {
		postUpdates(video, downloadStatus)
	}

	override fun onDownloadProgress(video: Video, downloadStatus: DownloadStatus) {
		postUpdates(video, downloadStatus)
	}

	/**
	 * Requested and started events carry no status, so only a resync happens.
	 */
	override fun onDownloadRequested(video: Video) {
		postUpdates(video)
	}

	override fun onDownloadStarted(video: Video, downloadID: Long, mediaProperties: Map<String, Serializable>) {
		postUpdates(video)
	}

	/**
	 * The key must match the one read when the catalog was built; changes to any other key are
	 * ignored.
	 */
	override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
		// when the user changes the toggle inside the settings, "Download on Wi-Fi Only",
		// we need to notify Brightcove about this and save it in DB too.
		if (key == "download_over_wifi_only") {
			val downloadOverWifiOnly = preferencesDataStore.getBoolean(
				"download_over_wifi_only",
				true
			)
			catalog.setMobileDownloadAllowed(!downloadOverWifiOnly)
			catalog.setMeteredDownloadAllowed(!downloadOverWifiOnly)
			catalog.setRoamingDownloadAllowed(!downloadOverWifiOnly)

			// The update has no where clause, so every row in DownloadRequest takes the new flags;
			// any failure while opening or writing is logged and the method goes on.
			context.getDatabasePath("default").let { db ->
				if (db.exists()) {
					try {
						SQLiteDatabase.openDatabase(
							db.absolutePath,
							null,
							SQLiteDatabase.OPEN_READWRITE
						).use { database ->
							database.update("DownloadRequest",
								ContentValues().apply {
									// Values come from the catalog getters just set above and are
									// written as 1 or 0.
									put("allowedOverMetered", if (catalog.isMeteredDownloadAllowed) 1 else 0)
									put("allowedOverMobile", if (catalog.isMobileDownloadAllowed) 1 else 0)
									put("allowedOverRoaming", if (catalog.isRoamingDownloadAllowed) 1 else 0)
								},
								null,
								null
							)
						}
					} catch (e: Exception) {
						Logger.error(e)
					}
				} else {
					Logger.info("There is no available database for Brightcove downloads yet.")
				}
			}

			// queueNextBatch is private and reached by reflection, so any failure is caught and
			// logged; it stops running requests the new flags forbid and starts those they allow.
			com.brightcove.player.network.DownloadManager.getInstance(context).also {
				try {
					val connectionType = context.getNetworkType()
					// Off Wi-Fi with Wi-Fi only, the running downloads stop; otherwise the next batch is
					// queued to restart them.
					if (downloadOverWifiOnly && connectionType != "WIFI") {
						it.queueNextBatch()
					} else if (!downloadOverWifiOnly || connectionType == "WIFI") {
						it.queueNextBatch()
					}
				} catch (e: Exception) {
					Logger.error(e)
				}
			}
		}
	}

	@Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
	private fun com.brightcove.player.network.DownloadManager.queueNextBatch(): Any? {
		// getDeclaredMethod and invoke can throw the declared exceptions; the only caller catches
		// them.
		val method = com.brightcove.player.network.DownloadManager::class.java.getDeclaredMethod("queueNextBatch")
		method.isAccessible = true
		return method.invoke(this)
	}

	companion object {
		/**
		 * Folder name under filesDir used by the catalog's download file creator.
		 */
		const val OFFLINE_FOLDER = "brightcoveDownloads"

		/**
		 * Exposed as a static field for Java callers; create only forwards its arguments to the
		 * constructor.
		 */
		@JvmField
		val FACTORY = object : DownloadManager.Factory {
			override fun create(
				context: Context,
				offlineConfig: OfflineConfig,
				contentRepository: ContentRepository,
				playbackRepository: PlaybackRepository,
				preferencesDataStore: PreferencesDataStore,
				networkTimeProvider: Provider<Long>
			): DownloadManager =
				OneBrightcoveDownloadManager(
					context, offlineConfig, contentRepository,
					playbackRepository, preferencesDataStore,
					networkTimeProvider
				)
		}
	}

	/**
	 * Resumes the waiting renewDownload with true only for an odrmLicenseAcquired event; any other
	 * event type resumes it with false.
	 */
	private class LicenseAcquiredListener(
		private val continuation: Continuation<Boolean>
	) : EventListener {
		override fun processEvent(event: Event) {
			continuation.resume(event.type == "odrmLicenseAcquired")
		}
	}

	/**
	 * Turns the catalog's start outcome into a Boolean for startDownload; the status on success is
	 * ignored, and a failure is logged with the content id before resuming false.
	 */
	private class DownloadStartCallback(
		private val continuation: Continuation<Boolean>,
		private val metadata: OneDownload.Metadata,
	) : OfflineCallback<DownloadStatus> {
		override fun onSuccess(downloadStatus: DownloadStatus?) {
			continuation.resume(true)
		}

		override fun onFailure(throwable: Throwable?) {
			Logger.error(throwable, "Failed to start download for content ${metadata.contentItem.id}")
			continuation.resume(false)
		}
	}
}
