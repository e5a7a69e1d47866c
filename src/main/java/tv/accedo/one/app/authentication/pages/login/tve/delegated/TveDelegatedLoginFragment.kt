/*
 * Runs a second-screen sign-in screen. While the fragment is resumed it asks the view model to
 * poll. It shows the portal URL and authorization code that the view model publishes through
 * uiState. It closes the hosting activity on success, on cancel, or when a child dialog is
 * dismissed. Texts and colours are set once in onViewCreated, and one observer maps each state to
 * view changes. The binding lives only from onCreateView to onDestroyView, so every use checks it
 * for null.
 */
package tv.accedo.one.app.authentication.pages.login.tve.delegated

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import secondscreen.TveDelegatedLoginFragmentBase
import app.repository.ConfigRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.databinding.AuthenticationTveDelegatedFragmentBinding
import app.ui.style.applyDesign
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.app.dialogs.OneDialogFragment
import app.ui.extensions.finishFragmentActivity
import app.ui.extensions.showChildResourceError
import app.extensions.ViewUtils
import app.extensions.setTextWithFadeIn
import tg.StringUtils
import com.farmjournalradio.my.farm.radio.R

class TveDelegatedLoginFragment: TveDelegatedLoginFragmentBase() {
    @Inject lateinit var configRepository: ConfigRepository

    /**
     * Nullable so the views can be released in onDestroyView while the fragment instance itself
     * stays alive.
     */
    private var binding: AuthenticationTveDelegatedFragmentBinding? = null
    private val viewModel by viewModels<TveDelegatedLoginViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate so the listener exists before any child fragment attaches to
        // childFragmentManager.
        childFragmentManager.addFragmentOnAttachListener(::onChildFragmentAttached)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AuthenticationTveDelegatedFragmentBinding.inflate(inflater, container, false)
        // Safe to force here because the field was assigned on the line above.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        super.onPause()

        // Polling is paired with onResume, so it runs only while the fragment is resumed.
        viewModel.stopSecondScreenPolling()
    }

    override fun onResume() {
        super.onResume()

        // This call also starts the first poll when the screen opens.
        viewModel.startSecondScreenPolling()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val prompts = listOfNotNull(binding?.textUrlPrompt, binding?.textCodePrompt, binding?.textInstructions)
        val value = listOfNotNull(binding?.textUrl, binding?.textCode)
        // Prompts use the heading colour at 0.9 opacity, while the values below use it fully
        // opaque.
        val promptColor = ViewUtils.getViewColorWithOpacity(view, R.color.pageHeadingForeground, 0.9f)
        val valueColor = ViewUtils.getViewColor(view, R.color.pageHeadingForeground)
        prompts.forEach { it.setTextColor(promptColor) }
        value.forEach { it.setTextColor(valueColor) }

        binding?.textUrlPrompt?.text = DefaultBindingElement.translate("login.tve.urlPrompt")
        // Placeholder until the first code arrives, matching what LoadingState shows.
        binding?.textUrl?.text = "..."
        binding?.textCodePrompt?.text = DefaultBindingElement.translate("login.tve.codePrompt")
        binding?.textCode?.text = "..."
        binding?.textInstructions?.text = DefaultBindingElement.translate("login.tve.instructions")
        binding?.newCodeButton?.run{
            text = DefaultBindingElement.translate("login.tve.buttonNewCode")
            applyDesign(ButtonComponent.Design.PRIMARY)
            // Reuses the same call that onResume makes.
            setOnClickListener { viewModel.startSecondScreenPolling() }
        }
        binding?.cancelButton?.run {
            text = DefaultBindingElement.translate("button.cancel")
            applyDesign(ButtonComponent.Design.SECONDARY)
            setOnClickListener { finishFragmentActivity() }
        }

        viewModel.uiState.observe(viewLifecycleOwner) {
            // The local name shadows the field so the branches below work with a non-null binding
            // and skip updates once the view is gone.
            val binding = binding ?: return@observe

            when (it) {
                is TveDelegatedLoginViewModel.LoginState.LoadingState -> {
                    binding.textUrl.setTextWithFadeIn("...")
                    binding.textCode.setTextWithFadeIn("...")
                }
                is TveDelegatedLoginViewModel.LoginState.PrineTia -> {
                    binding.textUrl.setTextWithFadeIn(it.secondScreen.portalUrl)
                    // The code is shown as the pieces returned by splitCharacters, joined with
                    // single spaces.
                    binding.textCode.setTextWithFadeIn(StringUtils.splitCharacters(it.secondScreen.authorizationCode).joinToString(" "))
                }
                is TveDelegatedLoginViewModel.LoginState.Error -> {
                    // Hides the URL and code panel so that only the error content stays visible.
                    binding.viewDelegated.visibility = View.GONE
                    showChildResourceError(configRepository, it.error)
                }
                is TveDelegatedLoginViewModel.LoginState.SuccessState -> lifecycleScope.launch(Dispatchers.Main) {
                    // If session is active, we should await personalisation
                    if (viewModel.isSessionActive()) {
                        // awaitPersonalisation is awaited inside the coroutine, so the activity
                        // finishes only after it returns.
                        PersonalisationDialogFragment.awaitPersonalisation(childFragmentManager, PersonalisationDialogFragment.UiMode.SEQUENCE)
                    }

                    // Reached whether or not a session is active.
                    finishFragmentActivity()
                }
            }
        }
    }

    /**
     * Called for every child attached to childFragmentManager; only OneDialogFragment instances
     * get a dismiss listener, and all other children are ignored.
     */
    private fun onChildFragmentAttached(fm: FragmentManager, fragment: Fragment) {
        when (fragment) {
            is OneDialogFragment -> {
                // When action dialog has been dismissed, finish the hosting activity
                (fragment as? OneDialogFragment)?.setDismissListener {
                    finishFragmentActivity()
                }
            }
        }
    }
}
