/*
 * Asks whether playback should go on, using a dialog that can't be cancelled and has continue and
 * back buttons. Callers create it with newInstance and then register callbacks through the two
 * setters. Each button runs its callback, if one is set, and then dismisses. The callbacks live
 * only in fields and not in the arguments, so a recreated fragment has none and its buttons just
 * dismiss.
 */
package app.dialogs

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.StillWatchingDialogBinding
import app.extensions.ViewUtils
import app.ui.extensions.WindowBarColors
import app.ui.style.applyDesign
import com.farmjournalradio.my.farm.radio.R
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.basic.ButtonComponent

class StillWatchingDialogFragment : BaseComponentFragmentV() {

    companion object{
        fun newInstance(): StillWatchingDialogFragment {
            return StillWatchingDialogFragment()
        }

        fun onContinueClick(fragment: StillWatchingDialogFragment, v: View) {
            // The callback runs before dismiss is requested.
            fragment.continueCallback?.invoke()
            fragment.dismiss()
        }

        fun onBackClick(fragment: StillWatchingDialogFragment, v: View) {
            fragment.backCallback?.invoke()
            fragment.dismiss()
        }

    }
    /**
     * Both stay null until a setter is called; the click handlers use ?.invoke, so an unset
     * callback is skipped.
     */
    private var continueCallback: (() -> Unit)? = null
    private var backCallback: (() -> Unit)? = null
    private var binding: StillWatchingDialogBinding? = null

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = StillWatchingDialogBinding.inflate(inflater, container, false).also {
        binding = it
    }.root

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = binding ?: return

        // Back presses and outside touches are ignored, which leaves the two buttons as the only
        // way out.
        this.isCancelable = false

        binding.root.background =
            ColorDrawable(ViewUtils.getViewColor(binding.root, R.color.dialogOverlayBackground))
        binding.textTitle.apply {
            text = DefaultBindingElement.translate("player.stillWatching.title")
            setTextColor(ViewUtils.getThemeColor(binding.textTitle.context, R.color.dialogParagraphForeground))
        }

        binding.buttonContinue.apply {
            text = DefaultBindingElement.translate("player.stillWatching.continueButton")
            setTextColor(ViewUtils.getThemeColor(context, R.color.buttonPrimaryForeground))
            applyDesign(ButtonComponent.Design.PRIMARY)
            // Continue takes the initial focus, so it is the default choice under key navigation.
            requestFocus()
            setOnClickListener { onContinueClick(this@StillWatchingDialogFragment, it) }
        }

        binding.buttonBack.apply {
            text = DefaultBindingElement.translate("player.stillWatching.backButton")
            ViewUtils.getThemeColor(context, R.color.buttonSecondaryForeground)
            applyDesign(ButtonComponent.Design.SECONDARY)
            setOnClickListener { onBackClick(this@StillWatchingDialogFragment, it) }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.let {
            with(WindowBarColors) { it.applyOpaqueBarColors() }
        }

        return dialog
    }

    /**
     * Passing null clears the callback. The field is read at click time, so the setter can be
     * called before or after the dialog is shown.
     */
    fun setBackCallback(callback: (() -> Unit)?) {
        this.backCallback = callback
    }

    fun setContinueCallback(callback: (() -> Unit)?) {
        this.continueCallback = callback
    }
}
