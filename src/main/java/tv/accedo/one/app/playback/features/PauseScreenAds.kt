/*
 * Shows a web-page ad over the video player while playback is paused. Each descriptor emission
 * supplies a pause-ad URL and delay, and the ad page is preloaded into a hidden WebView stacked
 * just above the player view. Player state callbacks drive the rest: a paused ready state
 * schedules show() after the delay, and resuming calls hide(), which hides the page and may fetch
 * the next ad. The main ad request is fetched through OkHttp so a delayed-impression URL can be
 * read from its headers, and show() reports it. Shared flags for load errors, ad pods and
 * "displayed since last load" decide whether showing or reloading happens.
 */
package tv.accedo.one.app.playback.features

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.Player
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import app.player.PluginLoader
import timber.log.Timber
import tv.accedo.one.app.playback.VideoPlayerViewModel
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.content.AdvertisementGoogleImaDai
import tv.accedo.one.core.plugins.interfaces.VideoAds
import tv.accedo.one.core.plugins.interfaces.VideoPlayer
import tv.accedo.one.playercontrols.one.TrackSelectorDialogFragment as TrackSelectorFragment
import app.extensions.PipUtils
import app.extensions.ViewUtils

/**
 * Listeners and the descriptor observer are registered in init only when the device supports
 * pause-screen ads; otherwise the instance does nothing.
 */
class PauseScreenAds(
    val lifecycleOwner: LifecycleOwner,
    val viewModel: VideoPlayerViewModel,
    val player: PluginLoader.Player,
    val container: ViewGroup,
): VideoPlayer.VideoPlayerListener,
    VideoAds.AdListener {

    /**
     * Stays null until an enabled request arrives; show, hide and load return early while it is
     * null.
     */
    private var pauseAdUrl: String? = null
    /**
     * Milliseconds, e.g. showAfterSeconds 5 gives 5000; 0 still waits 100 ms because of the max()
     * in onPlayerStateChanged.
     */
    private var pauseAdDelay: Long = 0
    /**
     * At most one pending delayed show; a new pause or a resume cancels it.
     */
    private var showAdJob: Job? = null

    /**
     * Read from the ad response header and cleared once the impression call completes without
     * throwing.
     */
    private var pauseAdCallbackUrl: String? = null
    /**
     * Set by any failed load and blocks show() until a later intercepted ad response succeeds.
     */
    private var isAdLoadErrorHappened = false
    /**
     * A non-forced load only refetches when this is true; a successful ad response resets it.
     */
    private var wasPauseAdDisplayed = false
    /**
     * Keeps the pause ad from appearing while a video ad pod is playing.
     */
    private var isAdBeingPlayed = false

    /**
     * Both the ad page fetch and the impression call go through this client, so both carry the
     * WebView's default user agent.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(Interceptor { chain ->
            val defaultUserAgent = WebSettings.getDefaultUserAgent(container.context.applicationContext)
            // header() replaces any User-Agent copied over from the WebView request headers.
            chain.proceed(chain.request().newBuilder().header("User-Agent", defaultUserAgent).build())
        })
        .build()

    /**
     * Null when the container is not inside a fragment; then the resumed check in
     * onPlayerStateChanged always returns early and no ad is scheduled.
     */
    private val fragment: Fragment? = try {
        container.findFragment<Fragment>()
    } catch (e: Exception) {
        null
    }

    /**
     * Created on first access, which also adds it to the container.
     */
    private val webView: WebView by lazy {
            WebView(container.context).also { webView ->
                webView.settings.loadWithOverviewMode = true
                webView.settings.useWideViewPort = true
                webView.settings.javaScriptEnabled = true
                // Together with FORCE_NETWORK in the interceptor, each load fetches a fresh ad
                // instead of a cached one.
                webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    webView.settings.offscreenPreRaster = true
                }
                // Starts invisible so the ad can load before show() reveals it.
                webView.visibility = View.INVISIBLE
                webView.setBackgroundColor(Color.TRANSPARENT)
                webView.setInitialScale(1)
                webView.isFocusable = false
                webView.isFocusableInTouchMode = false

                val playerView = player.videoPlayer.view
                val playerViewIndex = container.indexOfChild(playerView)

                // Inserted right after the player view so it draws above the video; if the player
                // view is not a child, indexOfChild returns -1 and the WebView goes to index 0.
                container.addView(webView, playerViewIndex + 1, ViewGroup.LayoutParams(-1, -1))
            }
    }

    init {
        if (ViewUtils.isPauseScreenAdsSupported(container.context)) {
            Timber.d("PauseScreenAd init{}")
            // A disabled or missing request only logs; the URL and delay from an earlier enabled
            // descriptor remain.
            viewModel.descriptor.observe(lifecycleOwner) { descriptor ->
                val pauseAdTaglessRequest =
                    descriptor?.playbackInfo?.advertisements.orEmpty().filterIsInstance<AdvertisementGoogleImaDai>().firstOrNull()
                        ?.extras?.taglessRequests?.pauseAdScreen
                if (pauseAdTaglessRequest == null || pauseAdTaglessRequest.enabled.not()) {
                    Timber.d("PauseScreenAds disabled")
                } else {
                    pauseAdUrl = pauseAdTaglessRequest.url
                    pauseAdDelay = pauseAdTaglessRequest.showAfterSeconds * 1000L
                    // Forced because nothing has been displayed yet, so this preloads the first
                    // ad.
                    load(isForced = true)
                }
            }

            player.videoPlayer.addListener(this)
            player.videoAds.forEach {
                it.addListener(this)
            }
        }
    }

    /**
     * Ready with playWhenReady false means paused; buffering and ended states neither schedule nor
     * hide.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        // 3: player is ready
        if (playbackState == Player.STATE_READY && playWhenReady.not()) {
            // Also returns when the fragment is null.
            if (fragment?.lifecycle?.currentState != Lifecycle.State.RESUMED) {
                // Only show the PauseAd while the hosting fragment is resumed.
                return
            }
            // Cancelling first means repeated pause callbacks restart the delay instead of
            // stacking shows.
            showAdJob?.cancel()
            // Runs in the lifecycle owner's scope, so it is cancelled when that owner is
            // destroyed.
            showAdJob = lifecycleOwner.lifecycleScope.launch {
                delay(max(pauseAdDelay, 100L))
                //check if settings dialog is open.
                val trackSelectorIsOpen = (fragment?.activity?.supportFragmentManager?.fragments?.firstOrNull {
                    it is TrackSelectorFragment
                } as? TrackSelectorFragment)?.isAdded == true
                if (trackSelectorIsOpen) {
                    Timber.d("TrackSelector is shown, don't show PauseAd if not already shown!")
                } else {
                    show()
                }
            }
        } else if (playbackState == Player.STATE_READY && playWhenReady) {
            hide()
        }
    }

    fun show() {
        Timber.d("show()")
        if (pauseAdUrl == null) {
            Timber.w("Nothing to show, return")
            return
        }

        // No overlay while in picture-in-picture.
        if (with(PipUtils) { container.isViewInPip }) return

        if (isAdBeingPlayed) return

        if (isAdLoadErrorHappened) {
            return
        }

        // Already visible, so no second impression report.
        if (webView.visibility == View.VISIBLE) {
            return
        }

        webView.visibility = View.VISIBLE
        webView.requestLayout()
        // Marks the ad as seen so the next hide() refetches.
        wasPauseAdDisplayed = true

        // Local copy keeps this call's URL for the coroutine and logs even if a new load replaces
        // the field.
        val pauseAdCallbackUrl = pauseAdCallbackUrl
        if (pauseAdCallbackUrl != null) {
            //Trigger impress callback
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val request = Request.Builder().url(pauseAdCallbackUrl).build()
                    // The response is not inspected; the field is cleared only when execute does
                    // not throw, so a failed call is retried on the next show.
                    okHttpClient.newCall(request).execute()
                    this@PauseScreenAds.pauseAdCallbackUrl = null
                    Timber.d("Ad-impress triggered successfully for url: $pauseAdCallbackUrl")
                } catch (e: Exception) {
                    Timber.w(e, "Ad-impress triggering has failed for url: $pauseAdCallbackUrl")
                }
            }
        } else {
            Timber.i("No pause ad callback URL to report ad impress.")
        }
    }

    /**
     * Cancels a pending show even when no URL is set.
     */
    fun hide() {
        showAdJob?.cancel()
        if (pauseAdUrl == null) return
        webView.visibility = View.INVISIBLE
        // Non-forced: pausing and resuming before the delay elapses reuses the preloaded ad.
        load()
    }

    fun load(isForced: Boolean = false) {
        Timber.d("load(), url: " + pauseAdUrl)

        pauseAdUrl?.let { pauseAdUrl ->
            val formattedPauseAdscreenUrl = DefaultBindingElement.evaluate(pauseAdUrl)

            if (isForced.not() && wasPauseAdDisplayed.not()) {
                return
            }

            webView.stopLoading()
            // A new client per load captures this load's evaluated URL.
            webView.webViewClient = object : WebViewClient() {
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?,
                ) {
                    super.onReceivedError(view, request, error)
                    val failedUrl: String? = request?.url?.toString()
                    Timber.w(
                        "Error happened while loading the PauseAd, hide AD webView." +
                                "\nFailed request url: $failedUrl " +
                                "\nError: $error"
                    )
                    // Hides the page even if it was already showing.
                    view?.visibility = View.INVISIBLE
                    isAdLoadErrorHappened = true
                }

                override fun shouldInterceptRequest(
                    view: WebView?,
                    request: WebResourceRequest?,
                ): WebResourceResponse? {

                    val url = request?.url?.toString()
                    // Only the exact ad URL is fetched through OkHttp; subresources load through
                    // the WebView as usual.
                    if (url != formattedPauseAdscreenUrl || request == null) {
                        return super.shouldInterceptRequest(view, request)
                    }

                    val response = try {
                        Timber.i("Loading next pause ad: $url")
                        val newRequestBuilder = Request.Builder().url(request.url.toString())
                        request.requestHeaders?.forEach { (key, value) ->
                            newRequestBuilder.header(key, value)
                        }
                        val newRequest = newRequestBuilder.cacheControl(CacheControl.FORCE_NETWORK).build()
                        // WebView calls shouldInterceptRequest off the main thread, so the
                        // blocking execute() runs there.
                        okHttpClient.newCall(newRequest).execute()
                    } catch (e: Exception) {
                        isAdLoadErrorHappened = true
                        Timber.w(e, "Ad request was unsuccessful, fallback to an empty page. ")
                        // An empty page replaces the ad, and the error flag keeps show() from
                        // revealing it.
                        return WebResourceResponse("text/html", "utf-8", "".toByteArray().inputStream())
                    }

                    // Non-2xx responses are treated like exceptions, and the body is closed
                    // because it is not handed on.
                    if (!response.isSuccessful) {
                        isAdLoadErrorHappened = true
                        Timber.w("Ad request returned HTTP ${response.code}, fallback to an empty page.")
                        response.close()
                        return WebResourceResponse("text/html", "utf-8", "".toByteArray().inputStream())
                    }

                    pauseAdCallbackUrl = response.header("Google-Delayed-Impression")

                    isAdLoadErrorHappened = false
                    wasPauseAdDisplayed = false
                    Timber.i("Success ad response. Pause ad callback URL: ${pauseAdCallbackUrl}")

                    // E.g. "text/html; charset=ISO-8859-1" gives mime text/html and charset
                    // ISO-8859-1; a missing or unparsable header falls back to DEFAULT_MEDIA_TYPE.
                    val mediaType = (response.header("content-type")?.toMediaTypeOrNull())
                        ?: DEFAULT_MEDIA_TYPE
                    val mimeType = mediaType.type + "/" + mediaType.subtype
                    val charset = mediaType.parameter("charset") ?: "utf-8"
                    val inputStream = response.body

                    // The body stream is handed to the WebView, which reads it.
                    return WebResourceResponse(mimeType, charset, inputStream?.byteStream())
                }
            }

            webView.loadUrl(formattedPauseAdscreenUrl)
        }
    }

    /**
     * Only pod start and complete change state; other ad events are ignored.
     */
    override fun onAdEvent(videoAds: VideoAds, event: VideoAds.AdEvent, adInfo: VideoAds.AdInfo) {
        when (event) {
            VideoAds.AdEvent.AD_POD_START ->
                isAdBeingPlayed = true
            VideoAds.AdEvent.AD_POD_COMPLETE ->
                isAdBeingPlayed = false
            else -> Unit
        }
    }

    companion object {
        const val EXTRA_PAUSE_SCREEN_TAGLESS_URL = "pauseScreenTaglessUrl"
        /**
         * Fallback when the ad response has no parsable content type.
         */
        private val DEFAULT_MEDIA_TYPE = "text/html; charset=utf-8".toMediaType()
        const val HEADER_GOOGLE_DELAYED_IMPRESSION = "Google-Delayed-Impression"
    }
}
