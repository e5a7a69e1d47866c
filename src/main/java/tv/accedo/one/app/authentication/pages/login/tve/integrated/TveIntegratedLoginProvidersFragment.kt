/*
 * Shows the TV-provider sign-in choices, lets the user switch between a promoted list and a full
 * searchable list, and opens the chosen provider's login screen. The view model drives the screen
 * through two observed streams: mode updates go to updateMode, which reconfigures the filter
 * field, list decorations and toggle button, and state updates go to renderState, which switches
 * between the loading, list, completion and error views. Typed filter text goes straight to the
 * adapter as its query. The view binding exists only between onCreateView and onDestroyView, so
 * every handler reads it through a null check.
 */
package tv.accedo.one.app.authentication.pages.login.tve.integrated

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.farmjournalradio.my.farm.radio.R
import app.repository.ConfigRepository
import dagger.hilt.android.AndroidEntryPoint
import app.databinding.AuthProvidersFragmentBinding
import app.binding.GutterDecoration
import tv.accedo.one.app.dialogs.OneDialogFragment
import app.extensions.ViewUtils
import app.extensions.isTablet
import app.ui.extensions.finishFragmentActivity
import app.ui.extensions.showChildResourceError
import garvetec.TveIntegratedLoginProvidersFragmentBase
import garvetec.TveIntegratedLoginTabsFragmentArgs
import garvetec.TveIntegratedLoginWebViewFragmentArgs
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.navigation.buildTransition
import tv.accedo.one.app.authentication.pages.login.tve.integrated.TveIntegratedLoginProvidersViewModel.Mode
import tv.accedo.one.app.personalisation.PersonalisationDialogFragment
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.basic.ButtonComponent
import app.ui.style.applyDesign
import app.ui.style.fadeIn
import app.ui.style.hideSoftInput
import app.ui.style.styleSearchField
import app.ui.style.animateTranslationY

@AndroidEntryPoint
class TveIntegratedLoginProvidersFragment : TveIntegratedLoginProvidersFragmentBase() {
    @Inject
    lateinit var configRepository: ConfigRepository

    /**
     * Cleared in onDestroyView so the fragment holds no views while it sits on the back stack;
     * updateMode and renderState return early when it is null.
     */
    private var binding: AuthProvidersFragmentBinding? = null

    private val viewModel by viewModels<TveIntegratedLoginProvidersViewModel>()

    /**
     * Built on first use, which must happen while the fragment is attached because requireContext
     * throws otherwise. The drawable is tinted with the paragraph colour at 20% alpha; if the
     * drawable cannot be loaded, the decoration keeps its default divider.
     */
    private val dividerDecoration by lazy {
        val dividerDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
            ContextCompat.getDrawable(requireContext(), R.drawable.divider_tve)?.let { dividerDrawable ->
                dividerDrawable.setTint(ViewUtils.getColorWithAlpha(requireContext(), R.color.pageParagraphForeground, 0.20f))
                setDrawable(dividerDrawable)
            }
        }
        dividerDecoration
    }

    /**
     * Spacing between rows, used only in promoted mode in place of the divider.
     */
    private val spacingDecoration by lazy {
        GutterDecoration(requireContext().resources.getDimensionPixelSize(R.dimen.authentication_tve_mvpd_divider), 1)
    }

    /**
     * One adapter per fragment instance that outlives the view, so its click listener can be set
     * in onCreate before any view exists.
     */
    private val adapter by lazy { TveIntegratedLoginProvidersAdapter() }

    /**
     * Distance the title slides during a mode switch, matching the height the filter field takes
     * up when shown or hidden.
     */
    private val editTextHeight by lazy { requireContext().resources.getDimensionPixelSize(R.dimen.authentication_tve_edit_text_height).toFloat() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any OneDialogFragment added as a child, such as the resource error shown on failure,
        // closes the hosting activity when dismissed.
        childFragmentManager.addFragmentOnAttachListener { _, childFragment ->
            if (childFragment is OneDialogFragment) {
                childFragment.setDismissListener { finishFragmentActivity() }
            }
        }

        // Both branches pass the provider id with the same transition: tablets open the tabbed
        // login screen and other devices open the web view screen.
        adapter.setOnProviderClickListener { mvpd ->
            if (requireContext().isTablet()) {
                findNavController().navigate(
                    R.id.tveIntegratedLoginTabsFragment,
                    TveIntegratedLoginTabsFragmentArgs(providerId = mvpd.id).toBundle(),
                    requireContext().buildTransition()
                )
            } else {
                findNavController().navigate(
                    R.id.tveIntegratedLoginWebViewFragment,
                    TveIntegratedLoginWebViewFragmentArgs(providerId = mvpd.id).toBundle(),
                    requireContext().buildTransition()
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching; the fragment manager adds the returned root to the
        // container.
        binding = AuthProvidersFragmentBinding.inflate(inflater, container, false)

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped after super so no view references survive the view's destruction.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.navigationBar?.setTitle(
            viewLifecycleOwner,
            DefaultBindingElement.translate("login.tve.loginWithProvider")
        )

        binding?.titleText?.let {
            it.text = DefaultBindingElement.translate("login.tve.selectYourProvider")
            it.setTextColor(ViewUtils.getColor(it, R.color.pageHeadingForeground))
        }

        binding?.filterEditText?.let { filterEditText ->
            filterEditText.styleSearchField()
            // Fires on every change, including the programmatic setText("") in updateMode, so the
            // adapter's query always tracks the field's text.
            filterEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    adapter.setQuery(s.toString())
                }

                override fun afterTextChanged(s: Editable?) {}
            })

            filterEditText.hint = DefaultBindingElement.translate("login.tve.searchProviders")
        }

        binding?.loadingSpinner?.applyColors(false)

        binding?.recyclerView?.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            adapter = this@TveIntegratedLoginProvidersFragment.adapter
            // Assumes adapter changes never alter the RecyclerView's own size, so filtering does
            // not trigger a full layout pass.
            setHasFixedSize(true)
        }

        binding?.filterModeButton?.let { button ->
            button.applyDesign(ButtonComponent.Design.PRIMARY)
        }

        // Both observers are bound to the view lifecycle, so they stop with the view and are not
        // duplicated when it is recreated.
        viewModel.modeLiveData.observe(viewLifecycleOwner) { updateMode(it) }

        viewModel.state.observe(viewLifecycleOwner) { renderState(it) }

        // Runs each time a view is created, including when the user returns from the back stack.
        viewModel.loadProviders()
    }

    private fun updateMode(mode: Mode) {
        val binding = binding ?: return
        // Animations only run when switching to a different mode
        val modeChanged = mode != adapter.getMode()

        // Each mode update starts with an empty filter, so the new list is never shown
        // pre-filtered.
        binding.filterEditText.setText("")
        adapter.setQuery("")
        adapter.setMode(mode)
        when (mode) {
            Mode.PROMOTED -> {
                binding.filterEditText.setVisibility(View.GONE)
                // Each branch removes the other decoration before adding its own, so the two kinds
                // of row separators are not drawn together.
                binding.recyclerView.removeItemDecoration(dividerDecoration)
                binding.recyclerView.addItemDecoration(spacingDecoration)
                binding.filterModeButton.text = DefaultBindingElement.translate("login.tve.buttonFullList")
                // The listener is replaced on every update; it passes the mode currently displayed
                // to the view model and jumps the list back to its first row.
                binding.filterModeButton.setOnClickListener {
                    viewModel.selectMode(mode)
                    binding.recyclerView.scrollToPosition(0)
                }
                // The filter field is now gone, so any keyboard opened for it is dismissed.
                view?.hideSoftInput()
                if (modeChanged) {
                    // The title starts one field height below its resting place and slides up into
                    // it over 250 ms; with a 120 px field it moves from +120 to 0.
                    binding.titleText.animateTranslationY(editTextHeight, 0f, 250L)
                    binding.recyclerView.fadeIn(duration = 150L)
                }
            }

            Mode.ALL -> {
                binding.filterEditText.setVisibility(View.VISIBLE)
                binding.recyclerView.removeItemDecoration(spacingDecoration)
                binding.recyclerView.addItemDecoration(dividerDecoration)
                binding.filterModeButton.text = DefaultBindingElement.translate("login.tve.buttonPromotedList")
                binding.filterModeButton.setOnClickListener {
                    viewModel.selectMode(mode)
                    binding.recyclerView.scrollToPosition(0)
                }
                if (modeChanged) {
                    // Mirror of the promoted case: the title starts one field height above, for
                    // example -120 px, and slides down to 0 while the revealed field and the list
                    // fade in.
                    binding.titleText.animateTranslationY(-editTextHeight, 0f, 250L)
                    binding.filterEditText.fadeIn(duration = 150L)
                    binding.recyclerView.fadeIn(duration = 250L)
                }
            }
        }
    }

    private fun renderState(state: TveIntegratedLoginProvidersViewModel.State) {
        val binding = binding ?: return
        // Loading and Loaded only toggle the title, spinner, list and button, so the navigation
        // bar hidden by Failed stays hidden.
        when (state) {
            is TveIntegratedLoginProvidersViewModel.State.Loading -> {
                binding.titleText.visibility = View.GONE
                binding.loadingSpinner.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
                binding.filterModeButton.visibility = View.GONE
            }

            is TveIntegratedLoginProvidersViewModel.State.Loaded -> {
                binding.titleText.visibility = View.VISIBLE
                binding.loadingSpinner.visibility = View.GONE
                binding.recyclerView.visibility = View.VISIBLE
                binding.filterModeButton.visibility = View.VISIBLE
                // The adapter receives the providers only after the list becomes visible;
                // filtering and mode are then applied by the adapter itself.
                adapter.setProviders(state.providers)
            }

            is TveIntegratedLoginProvidersViewModel.State.Completed -> {
                // Runs on the main dispatcher within the fragment's lifecycle scope, where the
                // dialog transaction and finishing the activity both need to happen.
                lifecycleScope.launch(Dispatchers.Main) {
                    if (viewModel.shouldShowPersonalisation()) {
                        PersonalisationDialogFragment.show(childFragmentManager, PersonalisationDialogFragment.UiMode.SEQUENCE)
                    }
                    // Runs once the user has answered the dialog; any
                    // OneDialogFragment child also finishes the activity on dismiss via the
                    // listener set in onCreate.
                    finishFragmentActivity()
                }
            }

            is TveIntegratedLoginProvidersViewModel.State.Failed -> {
                // Failed is the only state that also hides the navigation bar, leaving the error
                // dialog as the only visible content.
                binding.navigationBar.visibility = View.GONE
                binding.titleText.visibility = View.GONE
                binding.loadingSpinner.visibility = View.GONE
                binding.recyclerView.visibility = View.GONE
                binding.filterModeButton.visibility = View.GONE
                showChildResourceError(configRepository, state.error)
            }
        }
    }
}
