/*
 * Lets callers reach a screen's requester to await activity results.
 */
package base

interface RequestActivityResultOwner {
    val requestActivityForResult: ActivityResultRequester
}
