/*
 * Shows a settings row containing a horizontal strip of selectable options from
 * `PersonalisationViewModel`, plus a trailing arrow or progress bar. On construction the holder
 * subscribes to the view model's state with the lifecycle owner of the parent's view tree. It
 * triggers a load unless the state is already LOADED or SAVED. Each state change is turned into
 * the adapter's checked flag for the item at this holder's position, posted through the parent.
 * `bind` then reads the state, or that flag for other states, to choose between spinner and arrow.
 */
package app.settings.items

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.farmjournalradio.my.farm.radio.R
import app.databinding.PreferencesWidgetBinding
import app.extensions.ViewUtils.getLayoutInflater
import app.extensions.setImageResourceTinted
import moreitems.MoreItemViewHolder
import app.ui.style.clipToRoundedOutline
import app.ui.style.setRippleColor
import tv.accedo.one.app.personalisation.PersonalisationViewModel
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.config.MoreItem

class PersonalisationRowHolder(
    parent: ViewGroup,
    preferencesViewModel: PersonalisationViewModel,
    private val binding: PreferencesWidgetBinding =
        PreferencesWidgetBinding.inflate(getLayoutInflater(parent.context), parent, false)
) : MoreItemViewHolder(parent, binding.root) {

    /**
     * The tints are built once per holder, because this row is always enabled. The options adapter
     * shares them for normal and dimmed text.
     */
    private val viewModel = preferencesViewModel
    private val tintNormal = getForegroundSelector(parent.context, true, 0.8f)
    private val tintDimmed = getForegroundSelector(parent.context, true, 0.7f)
    private val optionsAdapter = MultiSelectAdapter(tintNormal, tintDimmed)
    /**
     * Kept in a field so the same instance can be removed before it is observed again.
     */
    private val stateObserver = Observer<PersonalisationViewModel.State> { state ->
        onStateChanged(parent, state)
    }

    init {
        itemView.setRippleColor(R.color.pageParagraphForeground)
        itemView.clipToRoundedOutline(
            itemView.context.resources.getDimensionPixelSize(R.dimen.more_item_corner_radius)
        )

        // Unlike `ActionItemHolder`, this row is always styled as enabled and is clickable.
        itemView.background = createBackgroundDrawable(parent.context, true)
        itemView.isClickable = true

        binding.recyclerView.layoutManager =
            LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.adapter = optionsAdapter
        // Animations are off and layout is suppressed, so the strip stays static; `bind` lifts the
        // suppression only while it replaces the items.
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.suppressLayout(true)

        binding.rightIcon.setImageResourceTinted(R.drawable.arrow_right_system, tintNormal)

        // Observe state changes with the lifecycle of the hosting view tree
        val lifecycleOwner = parent.findViewTreeLifecycleOwner()
        // If the parent has no lifecycle owner yet, no observer is registered and only `bind`
        // reflects the state. LiveData rejects one observer registered with two different owners,
        // so the observer is removed before it is added.
        if (lifecycleOwner != null) {
            viewModel.state.removeObserver(stateObserver)
            viewModel.state.observe(lifecycleOwner, stateObserver)
        }

        // The load is also triggered when the state is null, so each new holder created before
        // loading finishes may call `load` again.
        if (viewModel.state.value != PersonalisationViewModel.State.LOADED &&
            viewModel.state.value != PersonalisationViewModel.State.SAVED) {
            viewModel.load()
        }
    }

    private fun onRowClick(isLoading: Boolean, item: MoreItem, view: View) {
        if (!isLoading) {
            moreItemsAdapter?.let { clickListener?.invoke(it, item) }
        }
    }

    private fun onStateChanged(parent: ViewGroup, state: PersonalisationViewModel.State) {
        // State changes are ignored while the row is detached or has no adapter position (-1).
        if (!binding.root.isAttachedToWindow) {
            return
        }

        val position = bindingAdapterPosition
        if (position == -1) {
            return
        }

        // The item is looked up at the current position rather than captured, because the holder
        // may have been rebound to another item.
        moreItemsAdapter?.items?.get(position)?.let { item ->
            val runnable = when (state) {
                PersonalisationViewModel.State.LOADING -> Runnable { showLoading(item) }
                PersonalisationViewModel.State.LOADED -> Runnable { showLoaded(item) }
                PersonalisationViewModel.State.SAVED -> Runnable { showLoaded(item) }
                else -> return
            }
            // The adapter update runs later on the parent's message queue rather than inside the
            // observer callback.
            parent.post(runnable)
        }
    }

    /**
     * Loading is expressed through the adapter's checked flag, which `bind` falls back to for
     * states other than SAVED, LOADED and LOADING.
     */
    private fun showLoading(item: MoreItem) {
        moreItemsAdapter?.setChecked(item, true)
    }

    private fun showLoaded(item: MoreItem) {
        moreItemsAdapter?.setChecked(item, false)
    }

    override fun bind(item: MoreItem, bindingContext: BindingContext) {
        // SAVED, LOADED and LOADING decide directly; in any other state the adapter's checked
        // flag decides.
        val isLoading = when (viewModel.state.value) {
            PersonalisationViewModel.State.SAVED -> false
            PersonalisationViewModel.State.LOADED -> false
            PersonalisationViewModel.State.LOADING -> true
            else -> moreItemsAdapter?.isChecked(item) == true
        }

        // Layout suppression is lifted so that `setItems` can update the strip, then it is
        // restored.
        binding.recyclerView.suppressLayout(false)
        optionsAdapter.setItems(item, viewModel.items)
        binding.recyclerView.suppressLayout(true)

        binding.rightIcon.run {
            // The arrow shows only for items with an action and only when not loading; the spinner
            // takes its place while loading.
            val hasRightIconAction = item.action != null && !isLoading
            visibility = if (hasRightIconAction) {
                View.VISIBLE
            } else {
                View.GONE
            }

            setImageResourceTinted(R.drawable.arrow_right_system, tintNormal)
        }

        binding.progressBar.run {
            indeterminateTintList = tintNormal
            visibility = if (isLoading) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // The same click gate as in `ActionItemHolder` applies: clicks are dropped while loading.
        itemView.setOnClickListener { view ->
            onRowClick(isLoading, item, view)
        }
    }
}
