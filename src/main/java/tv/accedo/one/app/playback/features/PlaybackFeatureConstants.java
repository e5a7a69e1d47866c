/*
 * Declares an empty final class with no fields or methods.
 */
package tv.accedo.one.app.playback.features;

public final class PlaybackFeatureConstants {
}
