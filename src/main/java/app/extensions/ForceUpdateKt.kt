/*
 * Decides whether the installed app version is below the configured minimum. It turns dotted
 * version strings into comparable integers.
 */
package app.extensions

import android.content.Context
import android.os.Build
import logging.Logger
import tv.accedo.one.core.model.config.ForceUpdate

/**
 * Needs exactly two dots; letters, '_' and '-' are stripped afterwards, e.g. "1.2.3-beta" gives
 * 1002003. Empty parts such as "1..3" throw a NumberFormatException.
 */
fun parseVersionCode(version: String): Int {
  var count = 0

  for (c in version) {
    if (c == '.') {
      count++
    }
  }

  if (count != 2) throw RuntimeException("ForcedUpdate: Version $version of invalid format. Skipping.")

  val regex = "[a-zA-Z_-]".toRegex()
  val stripped: String = regex.replace(version, "")
  val split: List<String> = stripped.split(".")

  return split[0].toInt() * 1000000 + split[1].toInt() * 1000 + split[2].toInt()
}

fun ForceUpdate.isUpdateRequired(context: Context, sdkInt: Int = Build.VERSION.SDK_INT): Boolean {
  // If the device's SDK is below the configured minimum OS version, e.g. minimum 30 with SDK 28,
  // no update is required.
  if (this.properties.minimumRequiredOSVersion > sdkInt) return false

  return try {
    context.packageManager?.let {

      val minimumRequiredAppVersion: String = this.properties.minimumRequiredAppVersion
      val packageName: String = context.packageName

      val currentVersionCodeName = it.getPackageInfo(packageName, 0).versionName

      val minimumRequiredAppVersionCode = parseVersionCode(minimumRequiredAppVersion)
      // A null versionName throws here and ends up as false through the catch below.
      val currentAppVersionCode = parseVersionCode(currentVersionCodeName!!)

      // Returns directly from isUpdateRequired, because let is inline.
      return minimumRequiredAppVersionCode > currentAppVersionCode
    } ?: throw RuntimeException("ForcedUpdate: Failed to acquire PackageManager (?).")
  } catch (e: Exception) {
    // Any failure is logged and treated as no update required.
    Logger.instance.logException(e)
    false
  }
}
