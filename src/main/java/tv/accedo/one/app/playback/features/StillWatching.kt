package tv.accedo.one.app.playback.features

import android.annotation.SuppressLint
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import app.dialogs.StillWatchingDialogFragment as StillWatchingDialog
import app.extensions.PipUtils
import app.extensions.ViewUtils
import app.repository.ConfigRepository
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import tv.accedo.one.app.OneApplication
import tv.accedo.one.core.model.config.FeatureConfig
import tv.accedo.one.core.plugins.interfaces.VideoPlayer

/**
 * Class responsible for the `StillWatching` feature.
 * It initialises the necessary logic and state for the feature to work and exposes a method
 * for checking whether the user is allowed to continue playback. The user will be prompted
 * after a period of inactivity.
 */
@SuppressLint("RestrictedApi")
class StillWatching(
    val configRepository: ConfigRepository,
    val fragment: Fragment
) : VideoPlayer.VideoPlayerListener, LifecycleObserver {

    val properties: FeatureConfig.Playback.StillWatching =
        configRepository.getConfigOrDefault().featureConfig.playback.stillWatching

    /**
     * Check the context and conditions and prompt the user when necessary:
     * - when in Picture In Picture mode, the user is not prompted
     * - considers the time passed and compares it with the configured `StillWatching`
     *
     * @return Whether or not we can continue presenting the player to the user or if he has been prompted
     */
    suspend fun isAllowedToContinue(): Boolean {
        // The prompt is only shown when enabled, not in Picture In Picture mode and the time expired
        if (!isEnabled()
                || with(PipUtils) { fragment.isFragmentInPip }
                || !isStillWatchingTimeExpired()) {
            return true
        }
        // Suspends until the user answers the dialog; the caller stays suspended while it is open.
        return suspendCoroutine { continuation: Continuation<Boolean> ->
            val stillWatchingDialog: StillWatchingDialog = StillWatchingDialog.newInstance()
            var answered = false
            stillWatchingDialog.setContinueCallback {
                // A continuation resumes only once, so a dismiss after Continue is ignored.
                answered = true
                continuation.resume(true)
            }
            // Dismissing the prompt resumes with false
            stillWatchingDialog.setBackCallback {
                if (!answered) continuation.resume(false)
            }
            stillWatchingDialog.show(fragment.childFragmentManager, null)
        }
    }

    /**
     * @return {@code true} when the `StillWatching` is enabled and the time has expired
     */
    private fun isStillWatchingTimeExpired(): Boolean {
        // Expired when the last interaction time plus the threshold is before now; for example
        // 10_000 + 3_600_000 < 3_700_000. A zero time is excluded so an unset interaction time
        // never triggers the prompt.
        return isEnabled()
                && OneApplication.timestampMillis + properties.inactivityThresholdMillis < SystemClock.uptimeMillis()
                && OneApplication.timestampMillis > 0
    }

    /**
     * @return whether or not `StillWatching` is enabled
     *
     * @see [FeatureConfig.Playback.StillWatching] for more properties of the feature configuration.
     */
    fun isEnabled(): Boolean {
        // Also requires a TV device, so a config flag alone does not enable the prompt.
        return properties.enabled && ViewUtils.isTvDevice(fragment.context)
    }

}
