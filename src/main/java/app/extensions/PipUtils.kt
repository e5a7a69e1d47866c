package app.extensions

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment

/**
 * Extension functions for PiP
 */
object PipUtils {

    /**
     * PiP check for an activity
     */
    val Activity.isActivityInPip: Boolean
        get() {
            // PiP exists only from N on, so older devices always report false.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isInPictureInPictureMode
            } else {
                false
            }
        }

    /**
     * extension property that can be called on views. The value
     * is true if the fragment of the view is in PiP, or, when the view
     * has no fragment, if the activity of its context is in PiP.
     */
    @get:JvmName("isViewInPip")
    val View.isViewInPip: Boolean
        get() {
            // findFragment throws IllegalStateException when the view belongs to no fragment,
            // which triggers the activity fallback.
            return try {
                findFragment<Fragment>().isFragmentInPip
            } catch (_: IllegalStateException) {
                val activity = this.context.findActivity()
                activity?.isActivityInPip ?: false
            }
        }

    /**
     * extension property that can used for fragments. The value is true
     * if the activity of the fragment is in PiP.
     */
    val Fragment.isFragmentInPip: Boolean
        get() {
            val activity = this.activity
            return activity?.isActivityInPip ?: false
        }

    /**
     * Whether the user has permitted PiP for this app.
     *
     * This call returns false in devices running Nougat or lower.
     */
    fun Context.isPipPermitted() =
        (getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager)?.run {
            // The unsafe variant is used from Q on; before O the PiP op does not exist, so the
            // result is false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                (unsafeCheckOpNoThrow(
                    AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                    Process.myUid(),
                    packageName,
                ) == AppOpsManager.MODE_ALLOWED)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (checkOpNoThrow(
                    AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                    Process.myUid(),
                    packageName,
                ) == AppOpsManager.MODE_ALLOWED)
            } else {
                false
            }
        } ?: false

    /**
     * Launch as non-PiP
     */
    fun Activity.relaunchFromPip() {
        // Nothing is launched unless the activity is currently in PiP.
        if (this.isActivityInPip) {
            startActivity(Intent(intent).apply {
                // Reorder to front brings the existing activity forward instead of creating a new
                // one.
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            })
        }
    }

}
