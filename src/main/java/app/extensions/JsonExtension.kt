/*
 * Helpers for logging and JSON: a conditional debug log, list and map pretty-printing as JSON with
 * two-space indent, and logging of a consent opt-out flag tagged with the handler's class name,
 * where null reads NOT_SET.
 */
package app.extensions

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import tv.accedo.one.core.plugins.interfaces.ConsentHandler

fun Timber.Tree.logIf(condition: Boolean, msg: String?) {
    if (condition) d(msg)
}

@Throws(JSONException::class)
fun List<*>.listToJsonString(): String = JSONArray(this).toString(2)

fun Map<*, *>.mapToJsonString(): String = JSONObject(this).toString(2)

fun ConsentHandler.logConsentOptOut(
    consentOptOut: Boolean?,
    customMsg: String = ""
) {
    val status = when (consentOptOut) {
        true -> "ON"
        false -> "OFF"
        else -> "NOT_SET"
    }
    Timber.tag(javaClass.simpleName)
        .i("Consent opt-out is turned $status. $customMsg")
}
