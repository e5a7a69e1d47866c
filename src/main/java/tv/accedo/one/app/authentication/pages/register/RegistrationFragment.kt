/*
 * Drives the registration screen: it inflates a bound layout, observes the registration view
 * model's UI state, and draws the form, validation errors or outcome that state carries. Load
 * fetches the form. The observer draws fields into a container, and the register button collects
 * every input's value into a map for a RequestRegister action. Field values go to a shared view
 * model scoped to the navigation graph on stop, and are read back whenever a form is drawn, so
 * they outlive this view. On success it sends an analytics event, then navigates to in-app
 * purchase or finishes the activity.
 */
package tv.accedo.one.app.authentication.pages.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import tk.ElementFactory
import app.databinding.AuthenticationRegistrationFragmentBinding
import app.extensions.ViewUtils
import app.extensions.hasEnabledIap
import app.repository.AuthenticationException
import app.result.Result
import app.ui.extensions.showChildResourceError
import app.ui.extensions.usePluginWithConfig
import app.ui.style.applyDesign
import app.userdata.PreferencesDataStore
import com.farmjournalradio.my.farm.radio.R
import dagger.hilt.android.AndroidEntryPoint
import io.noties.markwon.Markwon
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import login.LoginFragmentArgs
import tv.accedo.one.app.authentication.SharedViewModel
import tv.accedo.one.app.customview.textinput.OneInput
import tv.accedo.one.app.dialogs.OneLegalDialogFragment
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.resource.ResourceLoader

@AndroidEntryPoint
class RegistrationFragment : BaseRegistrationFragment() {

    @Inject lateinit var preferencesDataStore: PreferencesDataStore

    private var binding: AuthenticationRegistrationFragmentBinding? = null
    /**
     * Scoped to this fragment, so it keeps the last UI state when the view is rebuilt, which is
     * what the check on uiState.value relies on.
     */
    private val viewModel: RegistrationViewModel by viewModels()
    /**
     * Scoped to the authentication navigation graph, so every screen in that graph shares one
     * instance and the saved field values with it.
     */
    private val sharedViewModel: SharedViewModel by navGraphViewModels(R.id.authentication_navigation)
    /**
     * Read through LoginFragmentArgs; only itemId, entitlementTags and comingFrom are used, to
     * forward a purchase target and to pick the back route.
     */
    private val navArgsHolder: LoginFragmentArgs by navArgs()

    /**
     * Built once per fragment: a screen element tagged as the register screen, joined with the
     * default element; it drives translations and both analytics events.
     */
    private val bindingContext: BindingContext by lazy {
        DefaultBindingElement + ElementFactory.create(
            "screen",
            mapOf("title" to "register", "type" to "register")
        )
    }

    override fun getOverlayView() = binding?.baseInputContainer

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A view built again (back from another screen) asks for the form again.
        if (viewModel.uiState.value != null) viewModel.dispatch(RegistrationViewModel.Action.Load)
        viewModel.uiState.observe(viewLifecycleOwner) { result ->
            val views = binding ?: return@observe

            // Each emission first disables the back-press callback and hides the keyboard; only
            // the Idle branch turns the callback back on, so it is active only while loading.
            backPressedCallback.isEnabled = false
            activity?.let { ViewUtils.hideKeyboard(it) }
            when (result) {
                is Result.Idle -> {
                    views.loadingSpinner.visibility = View.VISIBLE
                    backPressedCallback.isEnabled = true
                }
                is Result.Success -> {
                    getOverlayView()?.visibility = View.VISIBLE
                    views.loadingSpinner.visibility = View.GONE
                    // Any other metadata type falls through, so the screen shows neither fields
                    // nor navigation for it.
                    when (result.data.metadata.type) {
                        "input" -> {
                            showDisplayItems(views.inputDisplayContainer, views.registerButton, result.data.display)
                            // Runs after the fields are drawn, so saved values land in the new
                            // inputs; in the other order there would be nothing to fill.
                            sharedViewModel.restoreState(views.inputDisplayContainer.children)
                        }
                        "notification" -> {
                        }
                        "success" -> {
                            // Dialog display and navigation must happen on the main thread, so the
                            // success steps run there in this order.
                            lifecycleScope.launch(Dispatchers.Main) {
                                if (viewModel.isSignedIn())
                                    PersonalisationDialogFragment.show(
                                        childFragmentManager, PersonalisationDialogFragment.UiMode.SEQUENCE
                                    )
                                analytics.track(
                                    "action.register",
                                    bindingContext + viewModel.buildRegistrationRequest() + DefaultBindingElement
                                )
                                // Hides the form so it is not seen while navigation or finishing
                                // the activity takes place.
                                view?.visibility = View.GONE

                                if (configRepository.getS3ConfigOrDefault().hasEnabledIap())
                                    findNavController().navigate(
                                        RegistrationFragmentDirections.actionRegisterToIAP(
                                            entitlementTags = navArgsHolder.entitlementTags,
                                            itemId = navArgsHolder.itemId
                                        )
                                    )
                                else requireActivity().finish()
                            }
                        }
                    }
                }
                is Result.Failure -> {
                    views.loadingSpinner.visibility = View.GONE
                    val exception = result.error.reason
                    // Authentication errors keep the form up and report in place: per-field
                    // validation if the list is non-empty, otherwise the general message. Any
                    // other failure hides the form and shows a resource error instead.
                    if (exception is AuthenticationException) {
                        getOverlayView()?.visibility = View.VISIBLE
                        val validation = exception.metadata.error.validation
                        if (validation.isNotEmpty())
                            showValidation(views.inputDisplayContainer, validation)
                        else showError(views.inputDisplayContainer, exception.metadata.message)
                    } else {
                        getOverlayView()?.visibility = View.GONE
                        showChildResourceError(configRepository, result.error)
                    }
                }
            }
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is OneLegalDialogFragment) {
            fragment.setOnAcceptListener { }
            fragment.setOnCancelListener { }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = AuthenticationRegistrationFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding; any state emitted after this hits the early return in the
        // observer.
        binding = null
    }

    override fun onPause() {
        // Hidden before super so a paused screen never leaves the spinner running.
        binding?.loadingSpinner?.visibility = View.GONE
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        analytics.track("screen.view", bindingContext)
    }

    override fun onStop() {
        super.onStop()
        // Null-safe because the view may already be gone; a null binding passes null children to
        // the shared view model.
        sharedViewModel.saveState(binding?.inputDisplayContainer?.children)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The form stays hidden until a Success or an authentication Failure shows it.
        getOverlayView()?.visibility = View.GONE

        val binding = binding ?: return
        binding.loadingSpinner.applyColors(true)

        binding.registrationTitleText?.text = bindingContext.translate("registration.pageTitle")
        binding.registerButton.apply {
            text = bindingContext.translate("iap.selectYourPlan")
            // Starts disabled, so a tap cannot send a request before the form is drawn.
            isEnabled = false
            applyDesign(ButtonComponent.Design.PRIMARY)
            setOnClickListener {
                // Only OneInput children count. Each inputValue is a key/value pair, so for a key
                // that appears twice, toMap keeps the later input's value; for example, two
                // "email" inputs with "a" then "b" give email=b.
                val inputs = binding.inputDisplayContainer.children.filterIsInstance<OneInput>().toList()
                viewModel.dispatch(RegistrationViewModel.Action.RequestRegister(inputs.map { it.inputValue }.toMap()))
            }
        }
        binding.navigateToLoginButton.apply {
            // The markdown template gets the translated link text as its argument and is rendered
            // by Markwon with the configured plugin.
            text = Markwon.builder(binding.navigateToLoginButton.context)
                .usePluginWithConfig()
                .build()
                .toMarkdown(bindingContext.translate("registration.loginLinkMD", bindingContext.translate("registration.loginLink")))
            setLinkTextColor(ViewUtils.resolveColor(context, R.color.pageLinkForeground))
            visibility = View.VISIBLE
            setOnClickListener {
                // If the user came from login, popping returns to that screen instead of stacking
                // another one. Otherwise login opens with the same purchase target and comingFrom
                // set to REGISTER.
                if (navArgsHolder.comingFrom == "LOGIN") findNavController().popBackStack()
                else findNavController().navigate(R.id.action_register_to_login, args = LoginFragmentArgs(
                    itemId = navArgsHolder.itemId,
                    entitlementTags = navArgsHolder.entitlementTags,
                    comingFrom = "REGISTER"
                ).toBundle())
            }
        }
        ResourceLoader.loadAppImage(binding.appLogo, ResourceLoader.AppImage.APP_LOGO)
    }
}
