package app.cast

import tv.accedo.one.app.cast.CastViewModel

/**
 * Gives access to the shared cast view model; callers must handle a null result when none exists.
 */
interface CastViewModelProvider {
    fun getCastViewModel(): CastViewModel?
}
