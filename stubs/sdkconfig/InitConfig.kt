/*
 * Stand-in for the outside SDK's start-up settings (package sdkconfig), an SDK that no registry
 * here serves and that the app names only here: the settings OneApplication hands to initialize.
 */
package sdkconfig

/** Start-up settings: [timeout] in seconds for the SDK's own requests. */
data class InitConfig(val timeout: Int = 0)
