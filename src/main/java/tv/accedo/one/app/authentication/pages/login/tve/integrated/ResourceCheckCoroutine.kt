/*
 * Wraps the view model's TVE auth response fetch in an object that can be called like a function.
 */
package tv.accedo.one.app.authentication.pages.login.tve.integrated

import app.api.NetworkResult
import tv.accedo.one.core.model.tve.TveAuthResponse

class ResourceCheckCoroutine(private val model: TveIntegratedLoginProvidersViewModel) {
    /**
     * Returns the repository's network result as it is.
     */
    suspend operator fun invoke(): NetworkResult<TveAuthResponse> {
        return model.authTveRepository.getTveAuthResponse()
    }
}
