package app.debug

/**
 * Debug toggles. In this build every lookup returns the default value.
 */
object DebugFlags {

    /** HTTP body logs. */
    val httpBodyLogs: Boolean = lookupBoolean("debug.a1.httpbodylogs")

    /** Bingeing shortcuts. */
    val bingeShortcuts: Boolean = lookupBoolean("debug.a1.bingeshortcuts")

    /** Raw player key events. */
    val showPlayerKeyEvents: Boolean = lookupBoolean("debug.a1.showplayerkeyevents")

    /** Item template logs. */
    val itemTemplateLogs: Boolean = lookupBoolean("debug.a1.itemtemplatelogs")

    /** Analytics v2 logs. */
    val analyticsV2Logs: Boolean = lookupBoolean("debug.a1.analyticsv2logs")

    /** All schedules logs. */
    val allSchedulesLogs: Boolean = lookupBoolean("debug.a1.allscheduleslogs")

    /** Log server IP. */
    val leServerIp: String? = lookupString("debug.a1.le.serverip")

    /** Context inspector view. */
    val leContextInspector: Boolean = lookupBoolean("debug.a1.le.contextinspector")

    /** Enable logs for akamai plugin. */
    val akamaiPlayerEventLogs: Boolean = lookupBoolean("debug.a1.akamaiplayereventlogs")

    /** Freewheel testing. Enable longer timeout for freewheel requests */
    val freewheelLongTimeouts: Boolean = lookupBoolean("debug.a1.freewheellongtimeouts")

    /** Force update testing. Ignore force update */
    val ignoreForceUpdate: Boolean = lookupBoolean("debug.a1.ignoreforceupdate")

    /** Enable seek during ad */
    val enableSeekDuringAd: Boolean = lookupBoolean("debug.a1.enableseekduringad")

    /** Block IAP core validation */
    val blockIapCoreValidation: Boolean = lookupBoolean("debug.a1.blockiapcorevalidation")

    /** Always returns the default value. */
    fun lookupBoolean(key: String): Boolean {
        // The key is ignored, so every Boolean flag above reads false and each debug feature stays
        // off. Flags are read once, when the object is first used.
        return false
    }

    /** Always returns the default value. */
    fun lookupString(key: String): String? {
        // The key is ignored, so leServerIp is always null.
        return null
    }
}
