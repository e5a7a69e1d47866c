/*
 * Lists the only two sign-in states; there is no separate anonymous state.
 */
package tv.accedo.one.core.datastore

/**
 * Whether a user is signed in; an anonymous token alone counts as LOGGED_OUT.
 */
enum class AuthState {
    LOGGED_IN,
    LOGGED_OUT,
}
