/*
 * Runs the sign-in screen's form through one observer of the view model's uiState, which toggles
 * the spinner, the back callback and the form overlay for each result. An "input" result builds
 * the fields. A "success" result tracks the login and then either opens the purchase screen or
 * closes the activity. A sign-in failure keeps the form and shows the messages under its fields.
 * The shared view model saves the typed values in onStop and restores them after the fields are
 * rebuilt. The view binding lives only between onCreateView and onDestroyView.
 */
package tv.accedo.one.app.authentication.pages.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import app.databinding.AuthenticationLoginFragmentBinding
import app.extensions.ViewUtils
import app.extensions.hasEnabledIap
import app.extensions.isForgotPasswordEnabled
import app.extensions.isRegistrationEnabled
import app.iap.IapFragmentArgs
import app.prinetia.PrineTiaFragmentArgs
import app.repository.AuthenticationException
import app.result.Result
import app.ui.extensions.showChildResourceError
import app.ui.style.applyDesign
import com.farmjournalradio.my.farm.radio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import login.LoginFragmentArgs
import tk.ElementFactory
import tv.accedo.one.app.authentication.SharedViewModel
import tv.accedo.one.app.customview.textinput.OneInput
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.resource.ResourceLoader

/**
 * E-mail/password sign-in: the form comes from the server, the submit signs in, and links lead to
 * registration, password reset and second-screen sign-in.
 */
class LoginFragment : BaseLoginFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every use goes through a null check and
     * does nothing once the view is gone.
     */
    private var binding: AuthenticationLoginFragmentBinding? = null
    private val viewModel: LoginViewModel by viewModels()
    /**
     * Scoped to the authentication navigation graph, so it outlives this fragment and still holds
     * the typed values when the user comes back from registration or password reset.
     */
    private val sharedViewModel: SharedViewModel by navGraphViewModels(R.id.authentication_navigation)
    private val navArgsHolder: LoginFragmentArgs by navArgs()

    /**
     * Built once, on first use; the same context feeds the screen-view event, the login event and
     * every button translation.
     */
    private val bindingContext: BindingContext by lazy {
        DefaultBindingElement + ElementFactory.create("screen", mapOf("title" to "login", "type" to "login"))
    }

    override fun getOverlayView() = binding?.baseInputContainer

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A view built again (back from another screen) asks for the form again; the values typed
        // come back from the shared view model.
        if (viewModel.uiState.value != null) viewModel.dispatch(LoginViewModel.LoginAction.InitialAction)
        // Bound to the view lifecycle, so the observer is removed with the view and added again
        // for the next one.
        viewModel.uiState.observe(viewLifecycleOwner) { result ->
            val views = binding ?: return@observe

            // Every result blocks the back callback and hides the keyboard; only Idle, while a
            // request is running, turns the callback on again.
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
                    when (result.data.metadata.type) {
                        "input" -> {
                            showDisplayItems(views.inputDisplayContainer, views.loginButton, result.data.display)
                            // Runs after showDisplayItems so the saved values go into the fields
                            // that call has just built.
                            sharedViewModel.restoreState(views.inputDisplayContainer.children)
                        }
                        "success" -> lifecycleScope.launch(Dispatchers.Main) {
                            if (viewModel.isRememberedUser()) {
                                PersonalisationDialogFragment.show(childFragmentManager, PersonalisationDialogFragment.UiMode.SEQUENCE)
                            }
                            // The event context joins the screen element, the data from
                            // buildLoginEvent and the default element.
                            analytics.track("action.login", bindingContext + viewModel.buildLoginEvent() + DefaultBindingElement)
                            view?.visibility = View.GONE

                            // With IAP enabled the item and its tags go on to the purchase screen.
                            if (configRepository.getS3ConfigOrDefault().hasEnabledIap()) {
                                findNavController().navigate(
                                    R.id.action_login_to_IAP,
                                    IapFragmentArgs(itemId = navArgsHolder.itemId, entitlementTags = navArgsHolder.entitlementTags).toBundle()
                                )
                            } else requireActivity().finish()
                        }
                    }
                }
                is Result.Failure -> {
                    // The spinner is hidden in both failure branches.
                    views.loadingSpinner.visibility = View.GONE
                    val exception = result.error.reason
                    // A refused sign-in keeps the form: field messages under the fields, else the
                    // server's message (e.g. a wrong password) under the first field.
                    if (exception is AuthenticationException) {
                        getOverlayView()?.visibility = View.VISIBLE
                        val validation = exception.metadata.error.validation
                        if (validation.isNotEmpty()) showValidation(views.inputDisplayContainer, validation)
                        else showError(views.inputDisplayContainer, exception.metadata.message)
                    } else {
                        // Any other failure hides the form and passes the whole error, with the
                        // config, to showChildResourceError.
                        getOverlayView()?.visibility = View.GONE
                        showChildResourceError(configRepository, result.error)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached to the container here, because the fragment manager adds the returned root
        // itself.
        binding = AuthenticationLoginFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        // The spinner is hidden before the pause completes; a later Idle result shows it again.
        binding?.loadingSpinner?.visibility = View.GONE
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, so coming back from another screen counts as a new screen view.
        analytics.track("screen.view", bindingContext)
    }

    override fun onStop() {
        super.onStop()
        // Pairs with restoreState in the observer; if the binding is already gone, null is passed.
        sharedViewModel.saveState(binding?.inputDisplayContainer?.children)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The form stays hidden until a Success or an AuthenticationException result shows it.
        getOverlayView()?.visibility = View.GONE

        val binding = binding ?: return
        val config = configRepository.getS3ConfigOrDefault()
        binding.loadingSpinner.applyColors(true)

        binding.loginButton.apply {
            text = bindingContext.translate("button.login")
            // Starts disabled, whatever text or design it gets.
            isEnabled = false
            applyDesign(ButtonComponent.Design.PRIMARY)
            setOnClickListener {
                // Only OneInput children are sent. Each inputValue is a pair, and toMap keeps the
                // last value for a repeated key: two fields that both give "email" send only the
                // second value.
                val inputs = binding.inputDisplayContainer.children.filterIsInstance<OneInput>().toList()
                viewModel.dispatch(LoginViewModel.LoginAction.RequestLogin(inputs.map { it.inputValue }.toMap()))
            }
        }
        binding.forgotPasswordButton.apply {
            text = bindingContext.translate("title.forgotPassword")
            setTextColor(ViewUtils.resolveColor(context, R.color.pageLinkForeground))
            // Shown only when the config allows password reset.
            visibility = if (config.isForgotPasswordEnabled()) View.VISIBLE else View.GONE
            setOnClickListener { findNavController().navigate(R.id.forgotPasswordFragment) }
        }
        binding.navigateToRegisterButton.apply {
            text = bindingContext.translate("button.register")
            setTextColor(ViewUtils.resolveColor(context, R.color.pageLinkForeground))
            // Shown only when the config allows registration.
            visibility = if (config.isRegistrationEnabled()) View.VISIBLE else View.GONE
            setOnClickListener {
                // Opened from registration, going back avoids stacking a second registration.
                if (navArgsHolder.comingFrom == "REGISTER") findNavController().popBackStack()
                else findNavController().navigate(
                    R.id.registrationFragment,
                    LoginFragmentArgs("LOGIN", navArgsHolder.itemId, navArgsHolder.entitlementTags).toBundle()
                )
            }
        }
        binding.secondScreenLoginButton.apply {
            text = bindingContext.translate("authentication.secondScreen.onDevice.title")
            setTextColor(ViewUtils.resolveColor(context, R.color.pageLinkForeground))
            setOnClickListener {
                // The item and entitlement tags travel on, just as they do to the purchase screen.
                findNavController().navigate(
                    R.id.secondScreenLoginFragment,
                    PrineTiaFragmentArgs(itemId = navArgsHolder.itemId, entitlementTags = navArgsHolder.entitlementTags).toBundle()
                )
            }
        }
        ResourceLoader.loadAppImage(binding.appLogo, ResourceLoader.AppImage.APP_LOGO)
    }
}
