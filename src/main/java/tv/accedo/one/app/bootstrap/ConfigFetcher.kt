/*
 * Callable step that refreshes the config through the view model's configRepository and returns
 * the network result.
 */
package tv.accedo.one.app.bootstrap

import app.api.NetworkResult
import tv.accedo.one.core.model.config.OneConfig

class ConfigFetcher(private val model: BootstrapViewModel) {
    suspend operator fun invoke(): NetworkResult<OneConfig> = model.configRepository.refreshConfig()
}
