package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

/**
 * The app configuration: page ids by alias (HOME, SEARCH, ...), theme, menus, navigation bar,
 * feature configuration and the runtime (legacy) configuration.
 */
@Serializable
data class OneConfig(
    val pages: Map<String, String> = emptyMap(),
    val theme: Theme = Theme(),
    val menus: OneMenus = OneMenus(),
    val navigationBar: NavigationBar = NavigationBar(),
    val featureConfig: FeatureConfig = FeatureConfig(),
    val runtime: Runtime = Runtime(),
)
