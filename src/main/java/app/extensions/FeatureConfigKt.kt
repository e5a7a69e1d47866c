/*
 * Read-only checks over the S3Config feature lists, where each kind of feature is a list of
 * entries with an enabled flag. Most checks count a feature as on if any entry is enabled. The
 * account helpers read properties from the first enabled entry, and their defaults differ when
 * that entry or its property is missing.
 */
package app.extensions

import android.content.Context
import tv.accedo.one.core.model.config.Account
import tv.accedo.one.core.model.config.Cast
import tv.accedo.one.core.model.config.GenericFeatureConfig
import tv.accedo.one.core.model.config.OfflineConfig
import tv.accedo.one.core.model.config.S3Config
import tv.accedo.one.core.model.config.Schedule
import tv.accedo.one.core.model.config.Search
import tv.accedo.one.core.model.config.VideoPlayerConfig
import tv.accedo.one.core.model.config.WatchHistory
import tv.accedo.one.core.model.config.WatchNext

/**
 * Returns the first enabled IAP entry in list order, or null if none is enabled.
 */
fun S3Config.findEnabledIap(): GenericFeatureConfig? = features.iap.firstOrNull { it.enabled }

/**
 * Searches only the first enabled account with key "tve", then the first MVPD with a matching id;
 * it returns an empty string if any step finds nothing.
 */
fun S3Config.getMvpdUrl(id: String): String {
  return features.accounts
      .firstOrNull { it.enabled && (it.key == "tve") }
      ?.properties?.actionableMvpds?.firstOrNull { it.id == id }?.url.orEmpty()
}

fun S3Config.hasEnabledAccounts(): Boolean = features.accounts.any { it.enabled }

fun S3Config.hasEnabledCast(): Boolean = features.cast.any { it.enabled }

fun S3Config.hasEnabledFavorites(): Boolean = features.favorites.any { it.enabled }
/**
 * Uses the first enabled account whatever its key, and defaults to false when it or the property
 * is missing.
 */
fun S3Config.isForgotPasswordEnabled(): Boolean =
    features.accounts.find { it.enabled }?.properties?.forgotPasswordEnabled ?: false

fun S3Config.hasEnabledIap(): Boolean = features.iap.any { it.enabled }

/**
 * True only when offline is enabled and the device is currently not online.
 */
fun S3Config.isOfflineAvailable(context: Context): Boolean =
    features.offline.any { it.enabled } && !ViewUtils.isOnline(context)

fun S3Config.hasEnabledVideoPlayer(): Boolean = features.videoPlayer.any { it.enabled }

/**
 * An enabled schedule entry with a different key does not count.
 */
fun S3Config.hasProgramListSchedule(): Boolean =
    features.schedule.any { it.enabled && it.key == "programList" }

/**
 * Defaults to true, unlike forgot-password, when there is no enabled account or the property is
 * null.
 */
fun S3Config.isRegistrationEnabled(): Boolean =
    features.accounts.find { it.enabled }?.properties?.registrationEnabled ?: true

fun S3Config.hasEnabledSearch(): Boolean = features.search.any { it.enabled }

fun S3Config.hasEnabledTveAccount(): Boolean =
    features.accounts.any { it.enabled && (it.key == "tve") }

fun S3Config.hasEnabledVoiceCommand(): Boolean = features.voiceCommand.any { it.enabled }

fun S3Config.hasEnabledWatchHistory(): Boolean = features.watchHistory.any { it.enabled }

fun S3Config.hasEnabledWatchNext(): Boolean = features.watchNext.any { it.enabled }
