/*
 * Runs a TV provider login in a Custom Tab. On creation it binds the Custom Tabs service so the
 * browser warms up, and once the view exists it asks the view model for the provider's redirect.
 * Two observers watch the view model's state. One drives the spinner, opens the redirect URL,
 * starts polling and finishes the activity or shows an error. The other restarts
 * AuthenticationActivity after success or error. The checkOnResume flag ties the tab launch to one
 * authentication check when the user comes back, and onDestroy releases the service binding.
 */
package tv.accedo.one.app.authentication.pages.login.tve.integrated

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import app.auth.args.AuthenticationActivityArgs
import com.farmjournalradio.my.farm.radio.R
import garvetec.TveIntegratedLoginTabsFragmentArgs
import garvetec.TveIntegratedLoginTabsFragmentBase
import app.databinding.AuthTabsFragmentBinding
import tv.accedo.one.app.dialogs.OneDialogFragment
import app.ui.extensions.finishFragmentActivity
import app.ui.extensions.showChildResourceError
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.repository.ConfigRepository
import tv.accedo.one.app.authentication.AuthenticationActivity
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.core.databinding.DefaultBindingElement
import app.extensions.ViewUtils

class TveIntegratedLoginTabsFragment : TveIntegratedLoginTabsFragmentBase() {
    private val viewModel: TveIntegratedLoginTabsViewModel by viewModels()

    private val args: TveIntegratedLoginTabsFragmentArgs by navArgs()

    @Inject lateinit var configRepository: ConfigRepository

    /**
     * Set only between onCreateView and onDestroyView; the state observer reads it through a null
     * check so late updates do nothing.
     */
    private var binding: AuthTabsFragmentBinding? = null

    private var customTabsConnection: CustomTabsServiceConnection? = null
    /**
     * True only after a successful bind, so unbindService is called just for a live binding.
     */
    private var isBound = false
    /**
     * Armed when the Custom Tab opens and consumed by the next onResume, so authentication is
     * checked exactly once after returning from the tab; errors disarm it.
     */
    private var checkOnResume = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every OneDialogFragment later added as a child gets a listener that ends the activity
        // when the dialog is dismissed.
        childFragmentManager.addFragmentOnAttachListener { _, f ->
            if (f is OneDialogFragment) {
                f.setDismissListener {
                    finishFragmentActivity()
                }
            }
        }
        // Bound here and unbound in onDestroy, so the binding spans the fragment's whole life
        // rather than its view's.
        bindCustomTabsService()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AuthTabsFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindCustomTabsService()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        if (checkOnResume) {
            // Cleared before the check so a second resume, such as after a rotation or app switch,
            // does not repeat it.
            checkOnResume = false
            viewModel.checkAuthentication()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.navigationBar?.let {
            it.setTitle(viewLifecycleOwner, DefaultBindingElement.translate("login.tve.loginWithProvider"))
        }
        binding?.loadingSpinner?.applyColors(false)

        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            val binding = binding ?: return@observe

            when (state) {
                is TveIntegratedLoginViewModel.LoginState.Loading -> {
                    binding.loadingSpinner.isVisible = true
                }
                is TveIntegratedLoginViewModel.LoginState.RedirectReady -> {
                    val colorSchemeParams = CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(ViewUtils.getColor(requireContext(), R.color.menuOpaqueBackground))
                        .build()

                    CustomTabsIntent.Builder()
                        .setStartAnimations(requireContext(), android.R.anim.fade_in, android.R.anim.fade_out)
                        .setExitAnimations(requireContext(), android.R.anim.fade_out, android.R.anim.fade_in)
                        .setDefaultColorSchemeParams(colorSchemeParams)
                        .build()
                        .launchUrl(requireContext(), Uri.parse(state.redirect.targetUrl))

                    checkOnResume = true
                    // Polling runs alongside the resume check, so either path can move the state
                    // to Authenticated.
                    viewModel.startPolling()
                }
                is TveIntegratedLoginViewModel.LoginState.Authenticated -> {
                    // Runs on the main thread because it reads isLoggedIn, then may show a dialog
                    // on childFragmentManager, then finishes the activity.
                    lifecycleScope.launch(Dispatchers.Main) {
                        if (viewModel.isLoggedIn) {
                            PersonalisationDialogFragment.show(
                                childFragmentManager,
                                PersonalisationDialogFragment.UiMode.SEQUENCE
                            )
                        }
                        requireActivity().finish()
                    }
                }
                is TveIntegratedLoginViewModel.LoginState.Error -> {
                    checkOnResume = false
                    // Hiding the bar and spinner leaves the error as the only visible content.
                    binding.navigationBar.isVisible = false
                    binding.loadingSpinner.isGone = true
                    showChildResourceError(
                        configRepository = configRepository,
                        resource = state.error
                    )
                }
            }
        }

        // Reopen the authentication screen once the login flow has finished.
        lifecycleScope.launch {
            // Collected in the fragment's lifecycleScope rather than the view's, so it keeps
            // running until the fragment is destroyed and sees the same states as the observer
            // above. Authenticated and Error both start AuthenticationActivity with CLEAR_TOP and
            // the "LOGIN" argument.
            viewModel.state.asFlow().collect { state ->
                when (state) {
                    is TveIntegratedLoginViewModel.LoginState.Authenticated -> {
                        requireContext().startActivity(
                            Intent(requireContext(), AuthenticationActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .putExtras(
                                    AuthenticationActivityArgs("LOGIN").toBundle()
                                )
                        )
                    }
                    is TveIntegratedLoginViewModel.LoginState.Error -> {
                        requireContext().startActivity(
                            Intent(requireContext(), AuthenticationActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .putExtras(
                                    AuthenticationActivityArgs("LOGIN").toBundle()
                                )
                        )

                    }
                    else -> {
                    }
                }
            }
        }

        // The redirect for the chosen provider is asked for once the observer is attached, so the
        // state it brings is not missed.
        viewModel.fetchRedirect(args.providerId)
    }

    private fun bindCustomTabsService() {
        customTabsConnection = CustomTabsConnection()
        // With a null package list, getPackageName picks the default Custom Tabs browser; it
        // returns null when none is installed, and then nothing is bound and isBound stays false.
        CustomTabsClient.getPackageName(requireContext(), null)?.let {
            isBound = CustomTabsClient.bindCustomTabsService(requireContext(), it, customTabsConnection!!)

            // Dropping a failed connection keeps unbindCustomTabsService from acting on it.
            if (!isBound) customTabsConnection = null
        }
    }

    private fun unbindCustomTabsService() {
        customTabsConnection?.let {
            if (isBound) {
                requireActivity().unbindService(it)
                isBound = false
            }
            // The reference is cleared whether or not it was bound, so a second call does nothing.
            customTabsConnection = null
        }
    }

    class CustomTabsConnection : CustomTabsServiceConnection() {
        override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
            // Warmup lets the browser preload before launchUrl, so the tab opens faster; zero
            // passes no flags.
            client.warmup(0)
        }

        /**
         * Nothing happens on disconnect; isBound keeps its value until onDestroy.
         */
        override fun onServiceDisconnected(name: ComponentName) {}
    }
}
