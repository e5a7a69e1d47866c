/*
 * Callable step that sets up player plugins through the view model's factory.
 */
package tv.accedo.one.app.bootstrap

class PluginSetup(private val model: BootstrapViewModel) {
    operator fun invoke() {
        model.playerPluginFactory.setupPlugins()
    }
}
