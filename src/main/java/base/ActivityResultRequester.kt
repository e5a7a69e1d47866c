/*
 * Turns the start-activity-for-result callback into a suspending call: launch stores the
 * coroutine's continuation and starts the intent, and the registered callback resumes that
 * continuation with the returned ActivityResult.
 */
package base

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import app.extensions.ResumeOnceContinuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class ActivityResultRequester(caller: ActivityResultCaller) {

    var pendingContinuation: CancellableContinuation<ActivityResult>? = null

    /**
     * Registered while the requester is being constructed, because AndroidX requires result
     * launchers to be registered during the owner's initialization.
     */
    private val launcher = caller.registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) {
        onActivityResult(it)
    }

    private fun onActivityResult(activityResult: ActivityResult) {
        pendingContinuation?.resume(activityResult)
    }

    suspend fun launch(intent: Intent): ActivityResult {
        return suspendCancellableCoroutine<ActivityResult> {
            val continuation = ResumeOnceContinuation(it)
            pendingContinuation = continuation
            launcher.launch(intent)
            // On cancellation the stored continuation is dropped, so a result arriving later
            // resumes nothing.
            continuation.invokeOnCancellation {
                pendingContinuation = null
            }
        }
    }
}
