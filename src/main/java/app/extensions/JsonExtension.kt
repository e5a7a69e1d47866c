package app.extensions

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import tv.accedo.one.core.plugins.interfaces.ConsentHandler

fun wi.a_2.b_2.logIf(condition: Boolean, msg: String?) {
    if (condition) a(msg)
}

@Throws(JSONException::class)
fun List<*>.listToJsonString(): String = JSONArray(this).toString(2)

fun Map<*, *>.mapToJsonString(): String = JSONObject(this).toString(2)

fun ConsentHandler.logConsentOptOut(
    consentOptOut: Boolean?,
    customMsg: String = ""
) {
    // Null means consent was never recorded, logged as NOT_SET.
    val status = when (consentOptOut) {
        true -> "ON"
        false -> "OFF"
        else -> "NOT_SET"
    }
    wi.a_2.a.q(javaClass.simpleName)
        .l("Consent opt-out is turned $status. $customMsg")
}
