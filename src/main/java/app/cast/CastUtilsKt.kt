/*
 * Cast helpers that restyle the Cast introductory overlay through its views and private fields
 * found by reflection, set up the shared CastContext and check Play Services, and turn a
 * PlaybackItem into a MediaInfo for casting. The MediaInfo combines the item's content metadata, a
 * still image, the stored subtitle language, a Widevine license URL and the user's tokens. The
 * tokens travel in the customData JSON, not in the content URL.
 */
package app.cast

import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tk.ElementFactory.createContext
import videoplayer.ContentMapper
import app.extensions.ViewUtils
import app.extensions.getColor
import app.extensions.buildAnalyticsPayload
import app.extensions.BindingLookups.getUrlOrText
import app.extensions.selectLowestResolutionStream
import logging.Logger
import app.repository.PlaybackItem
import app.userdata.PlayerSettingsStore
import app.userdata.UserData
import com.farmjournalradio.my.farm.radio.R
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.IntroductoryOverlay
import com.google.android.gms.common.images.WebImage
import java.util.concurrent.Executors
import org.json.JSONObject
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Apply custom theme on Cast Overlays
 */
fun IntroductoryOverlay.applyCastOverlayTheme() {
    // The overlay is reached through an interface, so styling happens only when the implementation
    // is a ViewGroup.
    val maybeContainer = this as? ViewGroup
    maybeContainer
        ?.findViewById<TextView>(R.id.cast_featurehighlight_help_text_header_view)
        ?.setTextColor(
            ViewUtils.getColorWithAlpha(
                this as View, R.color.imageOverlayParagraphForeground,
                0.9F
            )
        )

    // Without the highlight view there is nothing to tint, so the function ends after the header
    // colour.
    val view = maybeContainer?.findViewById<View>(R.id.cast_featurehighlight_view) ?: return
    try {
        // Finds declared fields whose type name contains InnerZoneDrawable, ignoring case. It then
        // tints that drawable, and each Paint field inside it, with SRC_IN, so the primary button
        // colour replaces their own colours.
        view.javaClass.declaredFields.forEach { outerField ->
            if (outerField.type.toString().contains("InnerZoneDrawable", true)) {
                outerField.isAccessible = true
                val value = outerField.get(view)
                (value as? Drawable)?.colorFilter = PorterDuffColorFilter(
                    (this as View).getColor(R.color.buttonPrimaryBackground), PorterDuff.Mode.SRC_IN
                )

                value.javaClass.declaredFields.forEach { innerField ->
                    if (innerField.type == Paint::class.java) {
                        innerField.isAccessible = true
                        (innerField.get(value) as? Paint)?.colorFilter = PorterDuffColorFilter(
                            (this as View).getColor(R.color.buttonPrimaryBackground), PorterDuff.Mode.SRC_IN
                        )
                    }
                }
            }
        }
    } catch (e: Exception) {
        // A reflection failure, such as a missing or inaccessible field, is logged and can leave
        // the overlay partly themed.
        Logger.error(e, "Failed to set custom theme for cast introductory overlay.")
    }
}

/**
 * Initializes the shared CastContext and reports whether Play Services can be used for casting.
 */
fun Context.isCastAvailable(): Boolean {
    // Stays false when CastContext setup throws or Play Services reports anything other than
    // success.
    var isCastAvailable = false
    try {
        CastContext.getSharedInstance(this, Executors.newSingleThreadExecutor())
        // 0 is ConnectionResult.SUCCESS
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0) {
            isCastAvailable = true
        }
    } catch (e: Exception) {
        Logger.warn("CastContext is not available, disabling Chromecast.")
    }
    return isCastAvailable
}

fun PlaybackItem.buildMediaInfo(
    context: Context,
    user: UserData,
    isLinear: Boolean
): MediaInfo {
    val preferences = PlayerSettingsStore(context)
    // Only the second value of the stored subtitle pair is used, as the language code.
    val language = preferences.getSubtitleLanguage().second
    val playbackInfo = this.playbackInfo
    val downloadableMedia = playbackInfo.selectLowestResolutionStream()
    // Taken from the first WIDEVINE entry of the lowest-resolution stream. It is null when there
    // is no such stream or entry.
    val drmUrl = downloadableMedia?.drms?.firstOrNull {
        it.type == "WIDEVINE"
    }?.licenseUrl
    val assetID = ContentMapper.toContentItem(this).id
    val item = contentItem

    // Builds media metadata
    val bindingContext = createContext(item)
    // A lookup that returns the key text itself counts as unresolved. The wide still is tried
    // next, and if both fail no image is added.
    var url = bindingContext.getUrlOrText("item.images.still.landscape")
        ?.takeIf { it != "item.images.still.landscape" }
    if (url == null) {
        url = bindingContext.getUrlOrText("item.images.still.wide")
            ?.takeIf { it != "item.images.still.wide" }
    }
    // Seasons, episodes and shows all map to the TV show type, which enables the season, episode
    // and series fields. VIDEO maps to movie, and anything else, including null, maps to generic.
    val mediaType = when (item.subtype) {
        "TV_SHOW_SEASON" -> MediaMetadata.MEDIA_TYPE_TV_SHOW
        "TV_SHOW_EPISODE" -> MediaMetadata.MEDIA_TYPE_TV_SHOW
        "TV_SHOW" -> MediaMetadata.MEDIA_TYPE_TV_SHOW
        "VIDEO" -> MediaMetadata.MEDIA_TYPE_MOVIE
        else -> MediaMetadata.MEDIA_TYPE_GENERIC
    }
    val metadata = MediaMetadata(mediaType).apply {
        putString(MediaMetadata.KEY_TITLE, item.title ?: "")
        putString(MediaMetadata.KEY_SUBTITLE, item.description ?: "")
        url?.let {
            addImage(WebImage(Uri.parse(url)))
        }

        if (mediaType == MediaMetadata.MEDIA_TYPE_TV_SHOW) {
            item.seasonNumber?.let {
                putInt(MediaMetadata.KEY_SEASON_NUMBER, it)
            }
            item.episodeNumber?.let {
                putInt(MediaMetadata.KEY_EPISODE_NUMBER, it)
            }
            item.tvShowTitle?.let {
                putString(MediaMetadata.KEY_SERIES_TITLE, it)
            }
        }
    }

    // Builds media customData json
    val customData = JSONObject().apply {
        put("assetId", assetID)
        put(
            "account",
            JSONObject().apply {
                put("token", user.accessToken)
                put("expiration", user.tokenExpiration)
                put("refreshToken", user.refreshToken)
                // The payload is converted into a JSONObject through its string form, so that
                // string must be valid JSON or the constructor throws.
                put("deviceInfo", JSONObject(context.buildAnalyticsPayload().toString()))
            }
        )
        put(
            "textTrack",
            JSONObject().apply {
                put("languageCode", language)
                // For example, a stored language of "en" gives showSubtitle true, while a blank
                // language gives false.
                put("showSubtitle", !language.isBlank())
            }
        )
        // org.json drops a key whose value is null, so without a Widevine license this key is
        // absent.
        put("licenseUrl", drmUrl)
    }

    // Builds media info
    return MediaInfo.Builder(assetID)
        .setStreamType(if (isLinear) 2 else 1) // Live : VOD
        .setContentType("video/mp4")
        .setCustomData(customData)
        .setMetadata(metadata)
        .setContentUrl(assetID)
        .build()
}
