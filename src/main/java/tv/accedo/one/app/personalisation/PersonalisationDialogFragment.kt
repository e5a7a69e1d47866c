/*
 * Shows a dialog where the user edits a set of selected keys from a multi-select component and
 * saves them, and lets callers suspend until the dialog is dismissed. The fragment reads its mode
 * from its arguments and takes a view model shared with the host activity. onViewCreated wires the
 * save button, observes the view model's state and starts loading. ViewStateObserver turns each
 * state into visible views: loading shows a spinner, loaded builds a grid of items, saved
 * dismisses, and error or null shows a generic error view. On dismiss the registered listener
 * runs, which for awaitPersonalisation resumes the suspended caller with true.
 */
package tv.accedo.one.app.personalisation

import multiselect.MultiSelectAdapter
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.view.FocusFinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.PersonalisationFragmentBinding
import app.extensions.ViewUtils
import kotlin.Function
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.accedo.one.app.customview.NoResultView
import tv.accedo.one.app.customview.OneNavigationBar
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.NavBar
import tv.accedo.one.core.model.personalisation.MultiSelectComponent

/**
 * Lets the user choose their preferences (a multi-select of the profile's preference component)
 * and saves them. SEQUENCE follows sign-up or sign-in and can be skipped; STANDALONE is opened from
 * the More menu.
 */
class PersonalisationDialogFragment : DialogFragment() {

  /**
   * SEQUENCE adds a skip action, as the cancel button on TV or a navigation bar item elsewhere;
   * STANDALONE shows only the save button.
   */
  enum class UiMode {
    SEQUENCE,
    STANDALONE
  }

  companion object {
    /**
     * Puts the mode into the arguments bundle that uiMode later reads; a fragment built without
     * this has no arguments, so reading uiMode throws.
     */
    fun create(uiMode: UiMode) = PersonalisationDialogFragment().apply {
      arguments = PersonalisationDialogFragmentArgs(uiMode).toBundle()
    }

    /** Shows the dialog and returns once the user has answered (as [awaitPersonalisation]). */
    suspend fun show(fragmentManager: FragmentManager, uiMode: UiMode) = awaitPersonalisation(fragmentManager, uiMode)

    /**
     * Delegates to show, so it also suspends until the dialog is dismissed.
     */
    suspend fun showPersonalisationDialog(fragmentManager: FragmentManager, uiMode: UiMode) = show(fragmentManager, uiMode)

    /** Shows the dialog and returns true once it is dismissed. */
    suspend fun awaitPersonalisation(fragmentManager: FragmentManager, uiMode: UiMode): Boolean =
      suspendCancellableCoroutine { continuation ->
        create(uiMode).apply { setDismissListener(ContinuationResumeTrue(continuation)) }.show(fragmentManager, null)
      }
  }

  /**
   * Invoked once from onDismiss; while it is null, dismissal notifies nobody.
   */
  private var dismissListener: ((DialogFragment) -> Unit)? = null

  /**
   * Set in onCreateView and cleared in onDestroyView, so it is null outside the view's lifetime;
   * onViewCreated returns early if it is missing.
   */
  private var binding: PersonalisationFragmentBinding? = null

  /** The selection being edited; saved as a whole. */
  private var selection: MutableSet<String> = mutableSetOf()

  fun setDismissListener(listener: (DialogFragment) -> Unit) {
    dismissListener = listener
  }

  private fun initSkipButton(skipButton: TextView) {
    skipButton.text = DefaultBindingElement.translate("button.skip")
    skipButton.visibility = View.VISIBLE
  }

  /**
   * Records that the preferences prompt was answered before closing, so skipping closes the dialog
   * without saving the selection.
   */
  private fun skip() {
    viewModel.dismissPrompt()
    dismiss()
  }

  /**
   * Called when the state becomes SAVED; onDismiss then resumes any awaiting caller.
   */
  private fun finish() = dismiss()

  /**
   * Uses the activity's store, factory and extras, so this fragment shares one view model
   * instance, with its component and selected keys, with the activity and any other user of that
   * store.
   */
  private val viewModel: PersonalisationViewModel by lazy {
    ViewModelProvider(ViewModelStoreSupplier(this)(), ViewModelFactorySupplier(this)(), CreationExtrasSupplier(null, this)())[
      PersonalisationViewModel::class.java
    ]
  }
  /**
   * Lazy, so the arguments are read on first use; ArgumentsSupplier throws IllegalStateException
   * if they are null.
   */
  private val uiMode: UiMode by lazy { PersonalisationDialogFragmentArgs.fromBundle(ArgumentsSupplier(this)()).mode }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    PersonalisationFragmentBinding.inflate(inflater, container, false).also { binding = it }.root

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val binding = binding ?: return
    binding.buttonSave.text = DefaultBindingElement.translate("button.save")
    // Saves the fragment's working copy, not the view model's selectedItems; the view model
    // replaces selectedItems only when saving succeeds.
    binding.buttonSave.setOnClickListener { viewModel.save(selection) }
    binding.buttonCancel.visibility = View.GONE
    // On devices other than TV, the skip action is added to the navigation bar in showComponent
    // instead.
    if (uiMode == UiMode.SEQUENCE && ViewUtils.isTv(context)) {
      initSkipButton(binding.buttonCancel)
      binding.buttonCancel.setOnClickListener { skip() }
    }
    val observer = ViewStateObserver(binding, this)
    // Tied to the view lifecycle, so updates stop after onDestroyView, when binding becomes null.
    viewModel.state.observe(viewLifecycleOwner) { observer(it) }
    // Runs on every view creation, so a recreated view fetches the component and selection again.
    viewModel.load()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  /**
   * Closing with Back or an outside touch answers the prompt just as skip does; onDismiss still
   * follows.
   */
  override fun onCancel(dialog: DialogInterface) {
    super.onCancel(dialog)
    viewModel.dismissPrompt()
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // Reached on every way of closing: after saving, skipping or cancelling.
    dismissListener?.invoke(this)
  }

  /**
   * Wraps a function as a lifecycle Observer; two wrappers are equal when they wrap the same
   * function, so a lookup with an equal wrapper matches the registered one.
   */
  class FunctionObserver(
    private val function: (p0: Any) -> Unit
  ) : Observer<Any>,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
      return function
    }

    override fun onChanged(p0: Any) {
      function(p0)
    }

    public override fun equals(other: Any?): Boolean {
      return if (other is Observer<*> && other is FunctionAdapter) {
        getFunctionDelegate() == other.getFunctionDelegate()
      } else {
        false
      }
    }

    public override fun hashCode(): Int {
      return getFunctionDelegate().hashCode()
    }
  }

  /**
   * Gives the view model the activity's scope; requireActivity throws if the fragment is not
   * attached.
   */
  class ViewModelStoreSupplier(
    private val fragment: Fragment
  ) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
      return fragment.requireActivity().viewModelStore
    }
  }

  /**
   * With a null producer, as used for viewModel, the activity's default creation extras are used.
   */
  class CreationExtrasSupplier(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment
  ) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
      return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
  }

  class ViewModelFactorySupplier(
    private val fragment: Fragment
  ) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
      return fragment.requireActivity().defaultViewModelProviderFactory
    }
  }

  class ArgumentsSupplier(
    private val fragment: Fragment
  ) : () -> Bundle {
    override fun invoke(): Bundle {
      return fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
  }

  /**
   * Resumes the suspended awaitPersonalisation caller with true whatever way the dialog was
   * closed.
   */
  class ContinuationResumeTrue(
    private val continuation: Continuation<Boolean>
  ) : (DialogFragment) -> Unit {
    override fun invoke(p1: DialogFragment) {
      continuation.resume(true)
    }
  }

  class ViewStateObserver(
    private val binding: PersonalisationFragmentBinding,
    private val fragment: PersonalisationDialogFragment
  ) : (PersonalisationViewModel.State?) -> Unit {
    /**
     * LOADING is also set while saving, so the grid is hidden during a save.
     */
    override fun invoke(state: PersonalisationViewModel.State?) {
      when (state) {
        PersonalisationViewModel.State.LOADING -> {
          binding.recyclerView.visibility = View.GONE
          binding.loadingSpinner.visibility = View.VISIBLE
          binding.noResultLayout.visibility = View.GONE
        }
        PersonalisationViewModel.State.LOADED -> showComponent()
        PersonalisationViewModel.State.SAVED -> fragment.finish()
        // A null state is handled like ERROR.
        PersonalisationViewModel.State.ERROR, null -> showError()
        else -> Unit
      }
    }

    private fun showComponent() {
      // A missing component falls back to an empty MultiSelectComponent, so the screen still
      // renders.
      val component = fragment.viewModel.component ?: MultiSelectComponent()
      val label = DefaultBindingElement.evaluate(component.label)
      if (ViewUtils.isTv(fragment.context)) {
        binding.textTitle.text = label
        binding.textTitle.visibility = View.VISIBLE
      } else {
        binding.navigationBar.setTitleItem(NavBar.NavBarStyle.Item("TEXT", label), DefaultBindingElement)
        if (fragment.uiMode == UiMode.SEQUENCE) {
          val navigationBar: OneNavigationBar = binding.navigationBar
          val skipButton = navigationBar.addActionItem(
            NavBar.NavBarStyle.Item("TEXT", DefaultBindingElement.translate("button.skip")),
            DefaultBindingElement
          ) as? AppCompatTextView
          if (skipButton != null) {
            // Converts 6 dp to pixels and sets that number as the text size, which TextView reads
            // as scaled pixels; at density 2 this gives 12.
            skipButton.textSize = ViewUtils.dpToPx(skipButton.context, 6).toFloat()
            skipButton.typeface = Typeface.DEFAULT
            val padding = ViewUtils.dpToPx(skipButton.context, 12)
            skipButton.setPadding(padding, padding, padding, padding)
            // Sets the translated skip text again and makes the item visible.
            fragment.initSkipButton(skipButton)
            skipButton.setOnClickListener { fragment.skip() }
          }
        }
      }
      binding.textDescription.text = DefaultBindingElement.evaluate(component.description)
      binding.buttonSave.visibility = View.VISIBLE
      // Save starts disabled when nothing was chosen before; EnableButtonAction turns it on when
      // the adapter calls it.
      binding.buttonSave.isEnabled = fragment.viewModel.selectedItems.isNotEmpty()

      val recyclerView = binding.recyclerView
      val values = component.values
      val size = values.size
      val landscape = recyclerView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
      // For example, a phone in landscape gets 3 columns, a tablet in portrait 4, and a TV always
      // 6.
      val columnCount = when {
        ViewUtils.isTv(recyclerView.context) -> 6
        ViewUtils.isTablet(recyclerView.context) -> if (landscape) 5 else 4
        landscape -> 3
        else -> 2
      }
      // GridLayoutManager needs at least one span, also for an empty list
      val spanCount = columnCount.coerceAtMost(size).coerceAtLeast(1)
      if (ViewCompat.isLaidOut(recyclerView) && !recyclerView.isLayoutRequested) {
        // Fewer items than columns: shrink the list to the width of the items it shows
        recyclerView.layoutParams.width = if (size < columnCount) {
          val parentWidth = (recyclerView.parent as ViewGroup).measuredWidth
          // For example, with a parent 1000 px wide, margins of 20 each, 4 columns and 2 items: 2
          // * (960 / 4) = 480 px.
          size * ((parentWidth - recyclerView.marginStart - recyclerView.marginEnd) / columnCount)
        } else {
          0
        }
      } else {
        // Before the first layout the parent's measured width is not known yet, so the same width
        // is computed after the next layout change.
        recyclerView.addOnLayoutChangeListener(ItemWidthLayoutListener(size, columnCount, binding, recyclerView))
      }
      recyclerView.layoutManager = GridLayoutManager(recyclerView.context, spanCount, RecyclerView.VERTICAL, false)
      val adapter = MultiSelectAdapter(EnableButtonAction(binding))
      // The working copy starts from the loaded keys; this set is passed to the adapter and later
      // to save.
      fragment.selection = fragment.viewModel.selectedItems.toMutableSet()
      adapter.updateItems(values, fragment.selection)
      recyclerView.adapter = adapter
      recyclerView.itemAnimator = null
      // Moves focus into the grid once, after its next layout.
      recyclerView.viewTreeObserver.addOnGlobalLayoutListener(FocusNextOnLayout(binding, recyclerView))
      recyclerView.visibility = View.VISIBLE
      binding.loadingSpinner.visibility = View.GONE
      binding.noResultLayout.visibility = View.GONE
    }

    /**
     * Hides save after a failed load or save; on TV the title stays visible above the error.
     */
    private fun showError() {
      val errorView: NoResultView = binding.noResultLayout
      errorView.setTitle(DefaultBindingElement.translate("error.generic.title"))
      errorView.setDescription(DefaultBindingElement.translate("error.generic.message"))
      errorView.setIconDrawable(ViewUtils.getDrawableByName(errorView.context, "generic_error"))
      binding.noResultLayout.visibility = View.VISIBLE
      binding.recyclerView.visibility = View.GONE
      binding.loadingSpinner.visibility = View.GONE
      binding.buttonSave.visibility = View.GONE
      if (ViewUtils.isTv(fragment.context)) {
        binding.textTitle.visibility = View.VISIBLE
      }
    }

    class FocusNextOnLayout(
      private val binding: PersonalisationFragmentBinding,
      private val recyclerView: RecyclerView
    ) : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        // With no focused view given, FocusFinder searches the list downward from its top edge, so
        // for D-pad users focus usually lands on the first item.
        FocusFinder.getInstance().findNextFocus(binding.recyclerView, null, View.FOCUS_DOWN)?.requestFocus()
        // Removed after the first call, so later layouts do not take focus back to the first item.
        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
      }
    }

    class ItemWidthLayoutListener(
      private val itemCount: Int,
      private val columnCount: Int,
      private val binding: PersonalisationFragmentBinding,
      private val recyclerView: RecyclerView
    ) : View.OnLayoutChangeListener {
      override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
      ) {
        // Removed first, so the width is set only for the first layout change after showComponent.
        v.removeOnLayoutChangeListener(this)
        var width = 0
        // Same formula as in showComponent; when there are at least as many items as columns the
        // width is set to 0.
        if (itemCount < columnCount) {
          val parentWidth = (binding.recyclerView.parent as ViewGroup).measuredWidth
          width = itemCount * ((parentWidth - recyclerView.marginStart - recyclerView.marginEnd) / columnCount)
        }
        recyclerView.layoutParams.width = width
      }
    }

    /**
     * Handed to the adapter; each call enables save, and nothing here disables it again.
     */
    class EnableButtonAction(
      private val binding: PersonalisationFragmentBinding
    ) : () -> Unit {
      override fun invoke() {
        binding.buttonSave.isEnabled = true
      }
    }
  }
}
