/*
 * Shows the forgot-password screen and submits its form through ForgotPasswordViewModel. The
 * observer set up in onActivityCreated handles every Result: it toggles the spinner and content
 * overlay, and passes field definitions, validation errors or messages to the base-class helpers.
 * On submit, the value of each OneInput is collected into a map and dispatched as a reset request,
 * whose outcome returns through the same observer. The binding exists only between onCreateView
 * and onDestroyView, so each use checks it for null first.
 */
package tv.accedo.one.app.authentication.pages.forgotpassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.databinding.FragmentForgotPasswordBinding
import app.extensions.ViewUtils
import app.result.Result
import app.ui.extensions.showChildResourceError
import app.ui.style.applyDesign
import tv.accedo.one.app.customview.textinput.OneInput
import tv.accedo.one.core.databinding.DefaultBindingElement
import tk.ElementFactory
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.resource.ResourceLoader
import app.repository.AuthenticationException

class ForgotPasswordFragment : BaseForgotPasswordFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; the observer and lifecycle callbacks skip
     * their work while it is null.
     */
    private var binding: FragmentForgotPasswordBinding? = null
    private val viewModel: ForgotPasswordViewModel by viewModels()
    private val bindingContext = ElementFactory.createContext()

    /**
     * Returns null once the view is destroyed, so callers use safe calls.
     */
    override fun getOverlayView() = binding?.content

    private fun onSubmitClicked(binding: FragmentForgotPasswordBinding, view: View) {
        // Only direct children of the container that are OneInput count, and toMap keeps the last
        // value when two inputs share a key.
        val inputs = binding.inputDisplayContainer.children.filterIsInstance<OneInput>()
        val inputData = inputs.map { it.inputValue }.toMap()

        viewModel.dispatch(ForgotPasswordViewModel.Action.RequestResetPassword(inputData))
    }

    private fun updateTitle() {
        // Television layouts get no navigation-bar title.
        if (ViewUtils.isTelevision(context)) return
        binding?.navigationBar?.setTitle(viewLifecycleOwner, DefaultBindingElement.translate("title.forgotPassword"))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Bound to the view lifecycle, so the observer stops with the view even though the view
        // model outlives it.
        viewModel.uiState().observe(viewLifecycleOwner) { result ->
            val binding = binding ?: return@observe
            when (result) {
                is Result.Idle -> {
                    // Idle is emitted before every request, so the spinner shows both for the page
                    // load and for each submit.
                    binding.loadingSpinner.isVisible = true
                }
                is Result.Success -> {
                    getOverlayView()?.isVisible = true
                    binding.loadingSpinner.isVisible = false

                    // Display items are rendered only when the page metadata type is "input"; any
                    // other success just hides the spinner.
                    if (result.data.metadata.type == "input") {
                        showDisplayItems(binding.inputDisplayContainer,
                            binding.submitButton,
                            result.data.display
                        )
                    }
                }
                is Result.Failure -> {
                    binding.loadingSpinner.isVisible = false
                    val error = result.error.reason
                    // Authentication errors keep the form visible: field-level validation entries
                    // take priority, and the general message is shown only when there are none.
                    if (error is AuthenticationException) {
                        getOverlayView()?.isVisible = true

                        val validation = error.metadata.error.validation
                        if (validation.isNotEmpty()) {
                            showValidation(binding.inputDisplayContainer, validation)
                        } else {
                            showError(binding.inputDisplayContainer, error.metadata.message)
                        }
                    } else {
                        // Any other failure hides the form and shows the resource error view
                        // instead.
                        getOverlayView()?.isVisible = false

                        this@ForgotPasswordFragment.showChildResourceError(
                            configRepository = configRepository,
                            resource = result.error
                        )
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return FragmentForgotPasswordBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
    }

    override fun onPause() {
        // Hides a spinner that may still be running from an unfinished request while the screen is
        // paused.
        binding?.loadingSpinner?.isVisible = false
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The form stays hidden until a successful page or an authentication error makes it
        // visible.
        getOverlayView()?.isVisible = false

        binding?.apply layout@{
            loadingSpinner.applyColors(true)
            submitButton.apply {
                text = bindingContext.translate("button.sendEmail")
                applyDesign(ButtonComponent.Design.PRIMARY)
                // Starts disabled; nothing in this class enables it again.
                isEnabled = false

                setOnClickListener { onSubmitClicked(this@layout, it) }
            }

            ResourceLoader.loadImage(appLogo, ResourceLoader.AppImage.APP_LOGO)
        }

        updateTitle()
    }
}
