/*
 * Holds one stored session, with a default for every field so a partial record still builds; the
 * login and expiry checks read these fields alone.
 */
package app.userdata

import tv.accedo.one.core.model.Entitlements

/**
 * The stored session as UserDataStore reads it back; an anonymous session has a token only.
 */
data class UserData(
    val userId: String = "",
    val email: String = "",
    val accessToken: String = "",
    val refreshToken: String = "",
    val tokenExpiration: Long = 0,
    val favoriteItemIds: List<String> = emptyList(),
    val entitlements: Entitlements = Entitlements(),
    val preferencesPrompt: Boolean = false,
) {
    /**
     * Needs user id, refresh token and access token all to be non-empty, so a token-only anonymous
     * session never counts as logged in.
     */
    val isLoggedIn: Boolean
        get() = userId.isNotEmpty() && refreshToken.isNotEmpty() && accessToken.isNotEmpty()

    /** No stored expiration (0) counts as not expired. */
    fun isExpired(now: Long): Boolean = tokenExpiration != 0L && now >= tokenExpiration
}
