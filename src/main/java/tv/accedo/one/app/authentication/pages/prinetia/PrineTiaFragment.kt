/*
 * Shows a second-screen sign-in page, where the user enters a code or scans a QR image on another
 * device while the view model polls for the result. Polling starts in onResume and stops in
 * onPause, and also stops before leaving for the login page. View model states are observed from
 * onActivityCreated and drive which widgets are visible. The binding exists only between
 * onCreateView and onDestroyView, so the observer and onPause both check it for null. On LoggedIn
 * the host activity is finished, after the personalisation dialog is shown if the login is
 * confirmed.
 */
package tv.accedo.one.app.authentication.pages.prinetia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import tk.ElementFactory
import app.databinding.AuthenticationPrineTiaFragmentBinding
import app.extensions.getColorWithOpacity
import app.repository.ConfigRepository
import app.prinetia.PrineTiaFragmentArgs
import app.prinetia.PrineTiaFragmentBase
import app.ui.extensions.showChildResourceError
import app.ui.style.applyDesign
import com.farmjournalradio.my.farm.radio.R
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import login.LoginFragmentArgs
import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaViewModel.ViewState.EntryCodeArrived
import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaViewModel.ViewState.Error
import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaViewModel.ViewState.Expired
import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaViewModel.ViewState.Loading
import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaViewModel.ViewState.LoggedIn
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.resource.ResourceLoader

class PrineTiaFragment : PrineTiaFragmentBase() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists.
     */
    private var binding: AuthenticationPrineTiaFragmentBinding? = null

    /**
     * Used only to show the resource error for the Error state.
     */
    @Inject
    lateinit var configRepository: ConfigRepository

    private val viewModel: PrineTiaViewModel by viewModels()

    /**
     * Supplies comingFrom to choose the login navigation, plus itemId and entitlementTags, which
     * are forwarded to the login page.
     */
    private val args by navArgs<PrineTiaFragmentArgs>()

    /**
     * Built on first use with a "screen" element of type prineTia, which every translate
     * call here goes through.
     */
    private val bindingContext: BindingContext by lazy {
        DefaultBindingElement
            .plusElement(
                ElementFactory.create(
                    "screen",
                    mapOf("title" to "prineTia", "type" to "prineTia"),
                ),
            )
    }

    private fun onLoginClick(view: View) {
        // Polling is stopped first so it does not keep running after this page is left by either
        // branch below.
        viewModel.stopPolling()
        // Go back when the login page opened this one, otherwise open the login page
        if (args.comingFrom == "LOGIN") {
            findNavController().navigateUp()
        } else {
            // Opens the login page with "SECOND_SCREEN_LOGIN" as its origin and passes on the item
            // id and entitlement tags this page received.
            findNavController().navigate(
                R.id.action_second_screen_login_to_login,
                LoginFragmentArgs(
                    "SECOND_SCREEN_LOGIN",
                    args.itemId,
                    args.entitlementTags,
                ).toBundle(),
            )
        }
    }

    private fun onGetNewCodeClick(view: View) {
        // Tied to getNewCodeButton, which is visible only after Expired, so this restarts the flow
        // once the old code has lapsed.
        viewModel.resetAndStartFlow()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Bound to viewLifecycleOwner so updates stop with the view; a state that arrives while
        // binding is null is dropped by the early return.
        viewModel.state.observe(viewLifecycleOwner) { viewState ->
            val binding = binding ?: return@observe
            when (viewState) {
                is Loading -> {
                    // Only shown here; EntryCodeArrived, LoggedIn, Error and onPause are the
                    // places that hide it again.
                    binding.loadingSpinner.isVisible = true
                }

                is EntryCodeArrived -> {
                    binding.loadingSpinner.isVisible = false
                    binding.getNewCodeButton.visibility = View.GONE
                    binding.linkText.text = viewState.data.secondScreen.url
                    binding.codeText.text = viewState.data.codeEntry.code

                    binding.qrImageView.isVisible = true
                    ResourceLoader.loadImage(
                        binding.qrImageView,
                        viewState.data.secondScreen.qrCodeUrl,
                    )
                }

                is Expired -> {
                    // The spinner is not changed here, and the old link text stays on screen; only
                    // the code text is replaced with the translated expiry message.
                    binding.getNewCodeButton.visibility = View.VISIBLE
                    binding.qrImageView.visibility = View.GONE
                    binding.codeText.text =
                        bindingContext.translate(
                            "authentication.secondScreen.onDevice.error.expired",
                        )
                }

                is LoggedIn -> {
                    // Runs in lifecycleScope on the main dispatcher. The binding used inside is
                    // the one captured when the state arrived. The activity is finished whether or
                    // not isLoggedIn is true; only the dialog depends on it.
                    lifecycleScope.launch(Dispatchers.Main) {
                        if (viewModel.isLoggedIn()) {
                            PersonalisationDialogFragment.showPersonalisationDialog(
                                childFragmentManager,
                                PersonalisationDialogFragment.UiMode.SEQUENCE,
                            )
                        }
                        binding.loadingSpinner.isVisible = false
                        requireActivity().finish()
                    }
                }

                is Error -> {
                    binding.loadingSpinner.isVisible = false
                    // The error is passed to the shared helper together with the config
                    // repository.
                    showChildResourceError(configRepository, viewState.error)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding =
            AuthenticationPrineTiaFragmentBinding.inflate(inflater, container, false)
        // Safe to unwrap because the binding was assigned on the line above.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps no views referenced after the view is destroyed; the null
        // checks elsewhere depend on this.
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // The spinner is hidden because polling stops on the next line and no further state would
        // clear it.
        binding?.loadingSpinner?.isVisible = false
        viewModel.stopPolling()
    }

    override fun onResume() {
        super.onResume()
        // Polling resumes each time the page becomes visible again, pairing with the stop in
        // onPause.
        viewModel.startSecondScreenPolling()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The binding is normally non-null here because onCreateView has just assigned it.
        binding?.let {
            with(it) {
                ResourceLoader.loadAppImage(appLogo, ResourceLoader.AppImage.APP_LOGO)

                with(signInWithRemoteButton) {
                    applyDesign(ButtonComponent.Design.PRIMARY)
                    // Every label below is resolved through bindingContext, so all the keys share
                    // the same prineTia screen element.
                    text = bindingContext.translate("button.loginWithRemote")
                    setOnClickListener { onLoginClick(it) }
                }

                with(getNewCodeButton) {
                    applyDesign(ButtonComponent.Design.PRIMARY)
                    text = bindingContext.translate("button.getNewCode")
                    setOnClickListener { onGetNewCodeClick(it) }
                }

                with(titleText) {
                    text =
                        bindingContext.translate(
                            "authentication.secondScreen.onDevice.title",
                        )
                    // The four text labels all use pageHeadingForeground at 0.9 opacity.
                    setTextColor(getColorWithOpacity(R.color.pageHeadingForeground, 0.9f))
                }

                with(goToLinkText) {
                    text =
                        bindingContext.translate(
                            "authentication.secondScreen.onDevice.goToUrl",
                        )
                    setTextColor(getColorWithOpacity(R.color.pageHeadingForeground, 0.9f))
                }

                with(enterCodeText) {
                    text =
                        bindingContext.translate(
                            "authentication.secondScreen.onDevice.enterCode",
                        )
                    setTextColor(getColorWithOpacity(R.color.pageHeadingForeground, 0.9f))
                }

                with(signInInformationText) {
                    text =
                        bindingContext.translate(
                            "authentication.secondScreen.onDevice.signInInformation",
                        )
                    setTextColor(getColorWithOpacity(R.color.pageHeadingForeground, 0.9f))
                }
            }
        }
    }
}
