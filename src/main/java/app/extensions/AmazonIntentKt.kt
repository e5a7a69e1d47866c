/*
 * Sends a broadcast to the Amazon TV launcher that names which activity of this app to open,
 * either for sign-in or for playback, along with the app's partner id and display name. It also
 * checks whether the Amazon keyboard is the current input method. The launcher broadcast and the
 * keyboard check do not depend on each other.
 */
package app.extensions

import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import com.farmjournalradio.my.farm.radio.R

/**
 * The sign-in extra keys are used only when useMainIntentFlow is true and playback is false; every
 * other combination uses the play keys, so playback=true with useMainIntentFlow=true still gets
 * the play extras.
 */
fun Context.sendAmazonIntent(playback: Boolean, useMainIntentFlow: Boolean, targetActivityName : String) {
    val partnerId = getString(R.string.amazon_partner_id)
    val isAmazon = ViewUtils.isAmazonDevice(this)
    val amazonIntentFlag = "com.amazon.device.CAPABILITIES"
    val amazonLauncher = "com.amazon.tv.launcher"
    val myPackage = this.packageName
    val intentFlowSignInParameterAction = "amazon.intent.extra.SIGNIN_INTENT_ACTION"
    val intentFlowSignInParameterPackage = "amazon.intent.extra.SIGNIN_INTENT_PACKAGE"
    val intentFlowSignInParameterClass = "amazon.intent.extra.SIGNIN_INTENT_CLASS"
    val intentFlowSignInFlags = "amazon.intent.extra.SIGNIN_INTENT_FLAGS"
    val intentFlowPlayParameterAction = "amazon.intent.extra.PLAY_INTENT_ACTION"
    val intentFlowPlayParameterPackage = "amazon.intent.extra.PLAY_INTENT_PACKAGE"
    val intentFlowPlayParameterClass = "amazon.intent.extra.PLAY_INTENT_CLASS"
    val intentFlowPlayFlags = "amazon.intent.extra.PLAY_INTENT_FLAGS"
    val intentFlowParameterPartnerUID = "amazon.intent.extra.PARTNER_ID"
    val intentFlowParameterPartnerDisplayName = "amazon.intent.extra.DISPLAY_NAME"
    val action = "android.intent.action.VIEW"
    val flowFlags = Intent.FLAG_ACTIVITY_NEW_TASK

    // Returns without sending anything on non-Amazon devices or when the partner id resource is
    // empty.
    if (!isAmazon || partnerId.isEmpty()) return

    // Sets both the launcher package and the capabilities action, so the broadcast is limited to
    // that package.
    val startIntent = Intent().apply {
        `package` = amazonLauncher
        setAction(amazonIntentFlag)
    }.also {
        if (useMainIntentFlow && !playback) {
            it.putExtra(intentFlowSignInParameterAction, action)
            it.putExtra(intentFlowSignInParameterPackage, myPackage)
            it.putExtra(intentFlowSignInParameterClass, targetActivityName)
            // The flags value goes into the extra as an Int (FLAG_ACTIVITY_NEW_TASK); this code
            // never applies it to an intent itself.
            it.putExtra(intentFlowSignInFlags, flowFlags)
        } else {
            it.putExtra(intentFlowPlayParameterAction, action)
            it.putExtra(intentFlowPlayParameterPackage, myPackage)
            it.putExtra(intentFlowPlayParameterClass, targetActivityName)
            it.putExtra(intentFlowPlayFlags, flowFlags)
        }

        // The partner id and display name are added in both branches.
        it.putExtra(intentFlowParameterPartnerUID, partnerId)
        it.putExtra(intentFlowParameterPartnerDisplayName, getString(R.string.amazon_display_name))
    }

    this.sendBroadcast(startIntent)
}

/**
 * Matches on the package name alone, so any input method from that package counts.
 */
val InputMethodInfo.isAmazonInputMethod get() : Boolean {
    val amazonImePackageName = "com.amazon.tv.ime"
    return this.packageName == amazonImePackageName
}

fun InputMethodManager.isAmazonInputMethodActive(context: Context): Boolean {
    val defaultInputMethodInfo = this.getCurrentInputMethodInfo(context)
    // False when no current input method info is returned.
    return defaultInputMethodInfo != null && defaultInputMethodInfo.isAmazonInputMethod
}
