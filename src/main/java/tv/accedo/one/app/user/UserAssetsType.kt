/*
 * Selects between favorites and watch history for the user assets screen.
 */
package tv.accedo.one.app.user

/** Which of the user's lists the user assets screen shows. */
enum class UserAssetsType {
    FAVORITES,
    WATCH_HISTORY,
}
