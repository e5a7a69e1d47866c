/*
 * Extension helpers for plugin loading and ad-aware playback positions. The position helpers pass
 * a millisecond value through the first PlaybackPositionMapper among a Player's video ads, and the
 * seconds variants build on them. The resource helpers turn a type and key into a string resource
 * id, read a class name from that resource and take the class's static FACTORY field as the plugin
 * factory.
 */
package app.player

import android.content.Context
import logging.Logger
import app.plugins.PlaybackPositionMapper

/**
 * Returns the input unchanged when the receiver is null or no ad implements
 * PlaybackPositionMapper; when several do, only the first in list order is applied.
 */
fun PluginLoader.Player?.adjustStreamPosition(streamPositionMillis: Long): Long {
    var stream = streamPositionMillis
    this?.let { p ->
        p.videoAds.filterIsInstance<PlaybackPositionMapper>().firstOrNull()?.let {
            stream = it.mapStreamPosition(stream)
        }
    }
    return stream
}

/**
 * Integer division truncates, so 61999 ms gives 61; a null receiver gives 0 rather than the
 * converted raw position.
 */
fun PluginLoader.Player?.getStreamPositionSeconds(streamPositionMillis: Long) =
    (this?.adjustStreamPosition(streamPositionMillis)?.div(1000))?.toInt() ?: 0

fun Context.getStringResourceId(type: String, key: String): Int {
    return try {
        // dashes in resource file names are not allowed, have to be replaced with an underscore
        resources.getIdentifier(
            "${type}_$key".replace("-", "_").replace(".", "_"),
            "string",
            packageName)
    } catch (e: Exception) {
        0
    }
}

// Reads the plugin class name from a string resource and returns its static FACTORY field
inline fun <reified T : Any> Context.loadPluginFactory(type: String, key: String): T? {
    return try {
        val className = getString(getStringResourceId(type, key))
        Logger.main.info("Plugin initialization: $className")
        // A field value of the wrong type or null makes the cast yield null, and the
        // ClassCastException thrown then is caught below like a missing resource or class, so
        // callers only ever see null.
        Class.forName(className).getDeclaredField("FACTORY").get(null) as? T
            ?: throw ClassCastException("Cannot cast $className to ${T::class.java.simpleName}.")
    } catch (e: Exception) {
        Logger.main.warn("Failed initialize plugin '${type}_$key', because: '${e.message}'")
        null
    }
}

fun PluginLoader.Player?.adjustContentPosition(contentPositionMillis: Long): Long {
    var stream = contentPositionMillis
    this?.let { p ->
        p.videoAds.filterIsInstance<PlaybackPositionMapper>().firstOrNull()?.let {
            stream = it.mapContentPosition(stream)
        }
    }
    return stream
}

/**
 * Same truncation and null-receiver rule as getStreamPositionSeconds, but through
 * mapContentPosition.
 */
fun PluginLoader.Player?.getContentPositionSeconds(contentPositionMillis: Long) =
    (this?.adjustContentPosition(contentPositionMillis)?.div(1000))?.toInt() ?: 0
