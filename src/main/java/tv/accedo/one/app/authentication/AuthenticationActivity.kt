/*
 * Hosts the authentication navigation graph and chooses its start screen from the launch arguments
 * and the feature flags in the config. onCreate applies bar colors and orientation, inflates the
 * layout and resolves the start destination. It then builds the matching argument bundle and
 * installs the graph with both. Back and up go to the nav controller first. The companion builds
 * the launching intent, whose extras the navArgs delegate reads back.
 */
package tv.accedo.one.app.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navArgs
import auth.AuthBaseActivity
import app.auth.args.AuthenticationActivityArgs
import com.farmjournalradio.my.farm.radio.R
import app.extensions.hasEnabledIap
import app.extensions.hasEnabledTveAccount
import app.extensions.isTelevision
import app.extensions.isRegistrationEnabled
import app.iap.IapFragmentArgs
import app.prinetia.PrineTiaFragmentArgs
import login.LoginFragmentArgs
import app.repository.ConfigRepository
import tv.accedo.one.core.analytics.OneAnalytics
import app.ui.extensions.WindowBarColors
import app.ui.extensions.applyScreenOrientation
import javax.inject.Inject

class AuthenticationActivity : AuthBaseActivity() {
    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var analytics: OneAnalytics

    /**
     * Looked up lazily because the host fragment exists only after setContentView inflates the
     * layout. Accessing it earlier, or a layout without that tag, makes the cast fail.
     */
    private val navHostController by lazy {
        (supportFragmentManager.findFragmentByTag("NavHostFragment") as NavHostFragment).navController
    }

    /**
     * Parsed from the intent extras that createIntent writes, so an omitted destination arrives as
     * "LOGIN".
     */
    val sharedViewModel: AuthenticationActivityArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(WindowBarColors) { window.applyOpaqueBarColors() }
        applyScreenOrientation(configRepository.getS3ConfigOrDefault().general.screenOrientation)

        setContentView(R.layout.authentication_activity)

        val registrationEnabled = configRepository.getS3ConfigOrDefault().isRegistrationEnabled()
        val iapEnabled = configRepository.getS3ConfigOrDefault().hasEnabledIap()

        // The requested start screen is used only when its feature is enabled, otherwise login
        val startDestinationId = when {
            // For example, "PURCHASE" with IAP disabled falls through to the else branch and lands
            // on a TVE or regular login screen. "SECOND_SCREEN_LOGIN" needs no flag. The default
            // "LOGIN" and any unknown value also reach the else branch.
            sharedViewModel.authNavStart == "WELCOME" && registrationEnabled ->
                R.id.authWelcomeFragment
            sharedViewModel.authNavStart == "REGISTER" && registrationEnabled ->
                R.id.registrationFragment
            sharedViewModel.authNavStart == "PURCHASE" && iapEnabled ->
                R.id.IAPFragment
            sharedViewModel.authNavStart == "SECOND_SCREEN_LOGIN" ->
                R.id.secondScreenLoginFragment
            else -> {
                when {
                    // With TVE accounts enabled, the regular login is replaced: television devices
                    // get the delegated login and other devices get the integrated list of
                    // providers.
                    configRepository.getS3ConfigOrDefault().hasEnabledTveAccount() -> {
                        if (isTelevision()) {
                            R.id.tveDelegatedLoginFragment
                        } else {
                            R.id.tveIntegratedLoginProvidersFragment
                        }
                    }
                    else -> R.id.loginFragment
                }
            }
        }

        // Registration and login both receive LoginFragmentArgs with an empty comingFrom. The
        // welcome and TVE screens get null, so the item id and entitlement tags are not passed to
        // them.
        val args: Bundle? = when (startDestinationId) {
            R.id.registrationFragment ->
                LoginFragmentArgs(
                    comingFrom = "",
                    itemId = sharedViewModel.itemId,
                    entitlementTags = sharedViewModel.entitlementTags
                ).toBundle()
            R.id.loginFragment ->
                LoginFragmentArgs(
                    comingFrom = "",
                    itemId = sharedViewModel.itemId,
                    entitlementTags = sharedViewModel.entitlementTags
                ).toBundle()
            R.id.secondScreenLoginFragment ->
                PrineTiaFragmentArgs(
                    itemId = sharedViewModel.itemId,
                    entitlementTags = sharedViewModel.entitlementTags
                ).toBundle()
            R.id.IAPFragment ->
                IapFragmentArgs(
                    itemId = sharedViewModel.itemId,
                    entitlementTags = sharedViewModel.entitlementTags
                ).toBundle()
            else -> {
                null
            }
        }
        // The start destination is set on the freshly inflated graph before setGraph, which then
        // hands args to that start destination.
        navHostController.setGraph(
            navHostController.navInflater.inflate(R.navigation.authentication_navigation).apply {
                setStartDestination(startDestinationId)
            },
            args
        )
    }

    /**
     * Pops within the auth graph first. The activity's default back handling runs only when
     * nothing is left to pop.
     */
    override fun onBackPressed() {
        if (!navHostController.popBackStack()) super.onBackPressed()
    }

    /**
     * The up button follows the same order: the nav controller gets the first chance, then the
     * superclass.
     */
    override fun onSupportNavigateUp(): Boolean {
        return navHostController.navigateUp() || super.onSupportNavigateUp()
    }

    companion object {

        /**
         * Launches the intent from createIntent with the same defaults.
         */
        @JvmStatic
        fun start(
            context: Context,
            startDestination: String = "LOGIN",
            itemId: String? = null,
            entitlementTags: Array<String>? = null
        ) {
            context.startActivity(
                createIntent(
                    context,
                    startDestination,
                    itemId,
                    entitlementTags
                )
            )
        }

        /**
         * Packs the parameters into AuthenticationActivityArgs extras, the same ones read back
         * through navArgs. A null itemId or entitlementTags is passed on as null.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            startDestination: String = "LOGIN",
            itemId: String? = null,
            entitlementTags: Array<String>? = null
        ): Intent {
            return Intent(context, AuthenticationActivity::class.java)
                .putExtras(
                    AuthenticationActivityArgs(
                        startDestination,
                        itemId,
                        entitlementTags
                    ).toBundle()
                )
        }
    }
}
