/*
 * Callable step that refreshes the menu, with retry, through the view model's configRepository.
 */
package tv.accedo.one.app.bootstrap

import app.api.NetworkResult
import tv.accedo.one.core.model.config.OneMenu

class MenuFetcher(private val model: BootstrapViewModel) {
    suspend operator fun invoke(): NetworkResult<OneMenu> = model.configRepository.refreshMenuWithRetry()
}
