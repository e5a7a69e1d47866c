/*
 * Builds the store link from this app's own package name, choosing the scheme by device type;
 * nothing checks that an app can open the Uri.
 */
package store

import android.content.Context
import android.net.Uri
import app.extensions.ViewUtils

/** Where this app is updated: its page in the Amazon Appstore on Amazon devices, else in Google Play. */
object StoreUtils {
    fun getStoreUri(context: Context): Uri = if (ViewUtils.isAmazonDevice(context)) {
        Uri.parse("amzn://apps/android?p=${context.packageName}")
    } else {
        Uri.parse("market://details?id=${context.packageName}")
    }
}
