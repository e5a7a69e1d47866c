/*
 * Advances the view model's progress from 0 by one every 40 ms.
 */
package tv.accedo.one.app.bootstrap

import kotlinx.coroutines.delay

class ProgressPoller(private val model: BootstrapViewModel) {
    suspend operator fun invoke() {
        val progress = model.progress
        progress.value = 0
        // simulate progress
        while (progress.value!! <= 100) {
            progress.value = progress.value!! + 1
            delay(40)
        }
    }
}
