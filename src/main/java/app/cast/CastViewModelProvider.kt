package app.cast

import tv.accedo.one.app.cast.CastViewModel

/**
 * An activity that holds the shared cast view model.
 */
interface CastViewModelProvider {
    val castViewModel: CastViewModel
}
