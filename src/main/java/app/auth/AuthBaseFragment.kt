/*
 * Base class for authentication screens that builds input views from a list of display components,
 * gates the submit button on their combined validation state and keeps the shown list across state
 * saves. showDisplayItems records the list, rebuilds the container and wires validation into
 * combineValidation, whose Boolean result enables or disables the submit button.
 * onSaveInstanceState stores that list and onViewCreated rebuilds from it, resetting the field
 * first so the rebuild is not skipped. A dismissed OneDialogFragment either leaves the screen,
 * when nothing has been shown yet, or reveals the overlay view again.
 */
package app.auth

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.map
import androidx.navigation.fragment.findNavController
import tv.accedo.one.app.dialogs.OneDialogFragment
import app.extensions.getColor
import app.extensions.isTelevision
import app.navigation.NavigationListener
import app.repository.ConfigRepository
import com.farmjournalradio.my.farm.radio.R
import javax.inject.Inject
import tv.accedo.one.app.customview.textinput.OneInput
import tv.accedo.one.app.customview.textinput.OneInputCheckBox
import tv.accedo.one.app.customview.textinput.OneTextInputView
import base.BaseFragment
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.model.components.AuthDisplayComponent

abstract class AuthBaseFragment : BaseFragment() {
    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var analytics: OneAnalytics

    @Inject
    lateinit var navigationListenerFactory: NavigationListener.NavigationListenerFactory

    companion object {
        private const val KEY_DISPLAY_ITEM_LIST = "displayItemList"
    }

    /**
     * Based on a list of [LiveData] which holds a value of [OneInput.ValidationState], centralise them into a single
     * [MediatorLiveData] which holds a [Boolean]. The value is `true` only if every source holds
     * [OneInput.ValidationState.VALID].
     */
    fun combineValidation(validationStateLiveDataList: List<LiveData<OneInput.ValidationState>>): MediatorLiveData<Boolean> {
        val observedList = MutableList(validationStateLiveDataList.size) { false }

        fun MutableList<Boolean>.areAllObserved() = all { it }

        return MediatorLiveData<Boolean>().apply {
            fun updateIsValid() {
                observedList.areAllObserved()
                // The result is recomputed from the current value of every source, not just the
                // one that emitted, so a source that has never emitted (null) counts as not VALID;
                // with two sources, one VALID and one unset, the value is false.
                value = validationStateLiveDataList
                    .map { it.value }
                    .all { it == OneInput.ValidationState.VALID }
            }

            validationStateLiveDataList.forEachIndexed { index, liveData ->
                addSource(liveData) {
                    observedList[index] = true
                    updateIsValid()
                }
            }
        }
    }

    /**
     * Last list passed to showDisplayItems; null means no inputs are shown yet, which decides what
     * the dialog dismiss listener does.
     */
    var displayItemList: List<AuthDisplayComponent>? = null
        private set

    abstract fun getOverlayView(): View?

    val authNavigator by lazy {
        navigationListenerFactory.create(
            requireContext(),
            findNavController(),
            requestActivityForResult
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tied to the view lifecycle, so the dispatcher drops the callback when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        when (fragment) {
            /**
             * When [OneDialogFragment] is dismissed before any display items were shown, navigate up
             * or finish the activity. Otherwise show the overlay view again.
             */
            is OneDialogFragment -> {
                fragment.setDismissListener {
                    if (displayItemList == null) {
                        when {
                            // navigateUp returns false when there is no destination to go back to;
                            // only then is the activity finished.
                            !findNavController().navigateUp() -> {
                                activity?.finish()
                            }
                        }
                    } else {
                        // Reset the view from hidden state when OneDialogFragment is dismissed.
                        getOverlayView()?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        displayItemList?.run { outState.putParcelableArray(KEY_DISPLAY_ITEM_LIST, this.toTypedArray()) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(view.getColor(R.color.pageBackground))

        // Cleared before restoring, because showDisplayItems returns early when given a list equal
        // to the stored one and would otherwise leave this new view's container empty.
        this.displayItemList = null

        savedInstanceState?.run {
            // Elements of any other type are dropped by filterIsInstance.
            getParcelableArray(KEY_DISPLAY_ITEM_LIST)?.let { it.toList().filterIsInstance(AuthDisplayComponent::class.java) }
                ?.let {
                    // Each page has its own submit button: login, registration or forgot password.
                    val submit: Button? = view.findViewById(R.id.loginButton) ?: view.findViewById(R.id.registerButton)
                        ?: view.findViewById(R.id.submit_button)
                    showDisplayItems(view.findViewById(R.id.input_display_container), submit, it)
                }
        }
    }

    fun showError(inputDisplayContainer: ViewGroup, message: String) {
        // Only the first OneTextInputView in the container receives the message.
        inputDisplayContainer.children.find { it is OneTextInputView }?.let { (it as OneTextInputView).setError(message) }
    }

    fun showValidation(inputDisplayContainer: ViewGroup, validation: Map<String, List<String>>) {
        inputDisplayContainer.children.filterIsInstance(OneTextInputView::class.java).forEach {
            // Messages for one key are joined by newlines, so {"email": ["a", "b"]} shows "a\nb";
            // inputs whose key has no entry keep their current error state.
            validation[it.getKey()]?.let { message -> it.setError(message.joinToString("\n")) }
        }
    }

    fun showDisplayItems(
        inputDisplayContainer: ViewGroup,
        submitButton: Button?,
        displayItemList: List<AuthDisplayComponent>
    ) {
        // List equality compares elements, so an equal list skips the rebuild and keeps the
        // existing views and their input.
        if (displayItemList == this.displayItemList) {
            return
        }

        this.displayItemList = displayItemList

        inputDisplayContainer.apply {
            removeAllViews()

            displayItemList.forEachIndexed { idx, displayItem ->
                val inputComponentView: ViewGroup = when (displayItem.variant) {
                    "checkbox" -> OneInputCheckBox(
                        requireContext(),
                        authNavigator,
                        displayItem
                    )
                    else -> OneTextInputView(requireContext(), displayItem)
                }

                inputDisplayContainer.addView(
                    inputComponentView, LinearLayout.LayoutParams(
                        MATCH_PARENT,
                        WRAP_CONTENT
                    ).apply {
                        // Spacing goes between inputs only: the first gets no top margin, every
                        // later one gets the dimension resource.
                        val topMargin = if (idx == 0) {
                            0
                        } else {
                            this@AuthBaseFragment.resources.getDimensionPixelSize(R.dimen.authentication_page_input_view_margin_top)
                        }
                        setMargins(
                            0,
                            topMargin,
                            0,
                            0
                        )
                    }
                )
            }

            if (this@AuthBaseFragment.context.isTelevision()) {
                children.filterIsInstance(OneTextInputView::class.java).firstOrNull()?.let {
                    // Posting defers the focus request until the view has been attached and laid
                    // out.
                    it.post {
                        it.requestFocus()
                    }
                }
            }

            // Inputs with a validator pass their state through; a text view without one maps every
            // state except INVALID to VALID, so an empty optional field does not block submission.
            // If no input qualifies, no observer is added and the button's enabled state is left
            // as it is.
            children
                .filter { (it is OneInput && (it.hasValidator() || it is OneTextInputView)) }
                // An optional text field gates it only while it holds invalid text.
                .map { input ->
                    (input as OneInput).getValidatorLiveData().let { state ->
                        if (input.hasValidator()) state
                        else state.map { if (it == OneInput.ValidationState.INVALID) it else OneInput.ValidationState.VALID }
                    }
                }
                .toList()
                .takeIf { it.isNotEmpty() }
                ?.let {
                    // Observing with the view lifecycle owner stops updates to a button that
                    // belongs to a destroyed view.
                    combineValidation(it).observe(viewLifecycleOwner) { isValid ->
                        submitButton?.isEnabled = isValid
                    }
                }
        }
    }

    /**
     * Created disabled, so while isEnabled stays false the dispatcher passes back presses on to
     * other handlers and this empty handler never runs.
     */
    val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {}
    }
}
