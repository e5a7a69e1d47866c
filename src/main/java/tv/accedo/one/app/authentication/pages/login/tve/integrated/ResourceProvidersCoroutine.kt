/*
 * Wraps the view model's provider list fetch in an object that can be called like a function.
 */
package tv.accedo.one.app.authentication.pages.login.tve.integrated

import app.api.NetworkResult
import tv.accedo.one.core.model.tve.Mvpd

class ResourceProvidersCoroutine(private val model: TveIntegratedLoginProvidersViewModel) {
    /**
     * Passes the repository's result through without unwrapping it.
     */
    suspend operator fun invoke(): NetworkResult<List<Mvpd>> {
        return model.authTveRepository.getProviderList()
    }
}
