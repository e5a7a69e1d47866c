/*
 * Shows a themed dialog that restores in-app purchases. On view creation it sets a translated
 * title, observes the view model's state, and then starts loading purchases. LOADING shows the
 * spinner, and every other state hides it and opens either a success dialog or a child message
 * dialog. Dismissing any of those dialogs also closes this fragment.
 */
package tv.accedo.one.app.iap.restore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.databinding.DialogRestorePurchaseBinding
import app.extensions.ViewUtils
import app.repository.ConfigRepository
import app.ui.extensions.showChildMessageDialog
import com.farmjournalradio.my.farm.radio.R
import javax.inject.Inject
import restorepurchase.RestorePurchaseBaseFragment
import tv.accedo.one.app.dialogs.OneDialogFragment
import tv.accedo.one.core.databinding.DefaultBindingElement

class RestorePurchaseFragment :
    RestorePurchaseBaseFragment() {

    /**
     * Scoped to this fragment by viewModels(), so its state outlives recreation of the view.
     */
    private val viewModel: RestorePurchaseViewModel by viewModels()

    /**
     * Nullable so the view hierarchy can be released in onDestroyView, and is only valid between
     * onCreateView and onDestroyView.
     */
    private var binding: DialogRestorePurchaseBinding? = null

    @Inject
    lateinit var helper: ConfigRepository

    override fun getTheme() = R.style.DialogTheme

    private fun dismissFragment() {
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DialogRestorePurchaseBinding.inflate(inflater, container, false)
        // The non-null assertion holds because binding was assigned on the line above.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment keeps no reference to the destroyed views.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inside run, textTitle and loadingSpinner resolve to the binding's views, and if binding
        // were null, neither the title nor the observer would be set up.
        binding?.run {
            textTitle.text = DefaultBindingElement.translate("iap.restorePurchase.fecthingPurchase.title")
            textTitle.setTextColor(ViewUtils.getColor(textTitle, R.color.pageHeadingForeground))

            // Observing with viewLifecycleOwner stops updates once the view is destroyed, which is
            // when binding is cleared.
            viewModel.state.observe(viewLifecycleOwner) {
                when (it) {
                    RestorePurchaseViewModel.State.SUCCESS -> {
                        loadingSpinner.visibility = View.GONE
                        val dialog = OneDialogFragment.create(
                            title = DefaultBindingElement.translate("iap.restorePurchase.success.title"),
                            message = DefaultBindingElement.translate("iap.restorePurchase.success.message"),
                            actionPositive = OneDialogFragment.Action(
                                DefaultBindingElement.translate("button.ok"),
                                "dismiss",
                            ),
                            iconName = "checkmark",
                        )
                        // Closing the success dialog also closes this restore dialog.
                        dialog.setDismissListener {
                            dismissFragment()
                        }
                        // Unlike the error branches, the success dialog goes on the activity's
                        // fragment manager and reuses this fragment's tag.
                        dialog.show(requireActivity().supportFragmentManager, tag)
                    }

                    RestorePurchaseViewModel.State.NO_PURCHASES_FOUND_ERROR -> {
                        loadingSpinner.visibility = View.GONE
                        // Title and message are translation keys, and the dismiss callback closes
                        // this fragment.
                        showChildMessageDialog(
                            titleKey = "iap.restorePurchase.noPurchaseFound.title",
                            messageKey = "iap.restorePurchase.noPurchaseFound.message",
                            onDismiss = {
                                dismissFragment()
                            },
                        )
                    }

                    RestorePurchaseViewModel.State.API_ERROR -> {
                        loadingSpinner.visibility = View.GONE
                        showChildMessageDialog(
                            titleKey = "iap.restorePurchase.apiError.title",
                            messageKey = "iap.restorePurchase.apiError.message",
                            onDismiss = {
                                dismissFragment()
                            },
                        )
                    }

                    // This is the only state that makes the spinner visible.
                    RestorePurchaseViewModel.State.LOADING -> loadingSpinner.visibility =
                        View.VISIBLE

                    RestorePurchaseViewModel.State.PURCHASE_FETCHING_ERROR -> {
                        loadingSpinner.visibility = View.GONE
                        showChildMessageDialog(
                            titleKey = "iap.restorePurchase.iapPlatformError.title",
                            messageKey = "iap.restorePurchase.iapPlatformError.message",
                            onDismiss = {
                                dismissFragment()
                            },
                        )
                    }

                    else -> {
                        // Any state not matched above gets a message dialog with no keys passed,
                        // which still closes this fragment on dismiss.
                        loadingSpinner.visibility = View.GONE
                        showChildMessageDialog(onDismiss = {
                            dismissFragment()
                        })
                    }
                }
            }
        }

        // Runs on every onViewCreated, so recreating the view starts another load.
        viewModel.loadPurchases()
    }
}
