/*
 * Runs a confirmation dialog for deleting the user account. The confirm button calls the view
 * model's deleteAccount, and the cancel button dismisses the dialog. The dialog then reacts to the
 * view model's state LiveData: LOADING shows the spinner. ERROR and PRECONDITIONS_FAILED hide the
 * spinner and show an error dialog, the latter with a subscription-specific message key. FINISHED
 * closes the dialog, and any other state only hides the spinner. The binding lives only between
 * onCreateView and onDestroyView.
 */
package tv.accedo.one.app.authentication.pages.deleteuser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.databinding.DialogDeleteUserBinding
import app.repository.ConfigRepository
import app.ui.extensions.showChildMessageDialog as showErrorDialog
import app.ui.style.applyDesign
import com.farmjournalradio.my.farm.radio.R
import deleteuser.DeleteUserAccountBaseFragment
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.basic.ButtonComponent

class DeleteUserFragment : DeleteUserAccountBaseFragment() {

    lateinit var configRepository: ConfigRepository

    private var binding: DialogDeleteUserBinding? = null
    /**
     * viewModels() scopes the view model to this fragment; it is created on first access and kept
     * across configuration changes while the fragment exists.
     */
    private val viewModel: DeleteUserAccountViewModel by viewModels()

    /**
     * Supplies the style resource used for the dialog window.
     */
    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogDeleteUserBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            // The spinner starts hidden and becomes visible only when the view model reports
            // LOADING.
            loadingSpinner.visibility = View.GONE

            textTitle.text = DefaultBindingElement.translate("account.delete.confirmation.title")
            textDescription.text = DefaultBindingElement.translate("account.delete.confirmation.message")

            deleteButton.apply {
                text = DefaultBindingElement.translate("button.delete.account")
                applyDesign(ButtonComponent.Design.PRIMARY)
                setOnClickListener(::onConfirmClick)
            }

            cancelButton.apply {
                text = DefaultBindingElement.translate("button.cancel")
                applyDesign(ButtonComponent.Design.SECONDARY)
                setOnClickListener(::onCancelClick)
            }

            viewModel.apply {
                // Observing with viewLifecycleOwner stops callbacks once the view is destroyed,
                // and LiveData delivers the latest state again to a newly created view.
                state.observe(viewLifecycleOwner) { state ->
                    when (state) {
                        DeleteUserAccountViewModel.State.ERROR -> {
                            loadingSpinner.visibility = View.GONE
                            // Uses the default error message, unlike the precondition case below,
                            // which passes its own key.
                            showErrorDialog()
                        }

                        DeleteUserAccountViewModel.State.LOADING -> {
                            loadingSpinner.visibility = View.VISIBLE
                        }

                        DeleteUserAccountViewModel.State.PRECONDITIONS_FAILED -> {
                            loadingSpinner.visibility = View.GONE
                            showErrorDialog(messageKey = "error.account.delete.subscription.message")
                        }

                        DeleteUserAccountViewModel.State.FINISHED -> {
                            // Closing the dialog is the only reaction to success; the spinner is
                            // not reset because the view goes away.
                            dismiss()
                        }

                        else -> {
                            loadingSpinner.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Only starts the deletion; its outcome reaches the UI through the state observer, not as a
     * return value.
     */
    private fun onConfirmClick(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.deleteAccount()
    }

    private fun onCancelClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Cancelling does not notify the view model.
        dismiss()
    }
}
