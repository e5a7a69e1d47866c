/*
 * Shows a cancelable dialog whose title, message, icon and up to two buttons are read from the
 * arguments Bundle built by create. Each button's Action decides what it does. Dismiss closes the
 * dialog. Login and subscribe launch AuthenticationActivity, wait for its result, pass that result
 * to actionHandler and then dismiss, but only when the config enables accounts or in-app purchases
 * respectively. The binding exists only between onCreateView and onDestroyView, and
 * dismissListener is told after every dismissal.
 */
package tv.accedo.one.app.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.databinding.DialogBinding
import app.dialogs.BaseHiltFragment
import app.extensions.ViewUtils
import app.extensions.hasEnabledAccounts
import app.extensions.hasEnabledIap
import app.repository.ConfigRepository
import app.ui.extensions.WindowBarColors
import app.ui.style.applyDesign
import com.farmjournalradio.my.farm.radio.R
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import tv.accedo.one.app.authentication.AuthenticationActivity
import tv.accedo.one.core.model.components.basic.ButtonComponent

class OneDialogFragment : BaseHiltFragment() {

    /**
     * Non-null only while the view exists. It is cleared in onDestroyView so no stale views are
     * held.
     */
    private var binding: DialogBinding? = null
    /**
     * Called only after a login or subscribe flow returns, with this dialog, the clicked action
     * and the activity result.
     */
    var actionHandler: ((OneDialogFragment, Action, ActionResult) -> Unit)? = null

    private var dismissListener: ((OneDialogFragment) -> Unit)? = null

    @Inject
    lateinit var configRepository: ConfigRepository

    fun setDismissListener(listener: ((OneDialogFragment) -> Unit)?) {
        dismissListener = listener
    }

    override fun getTheme(): Int = R.style.DialogTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for button dismissals and for cancels alike, since the dialog is cancelable.
        dismissListener?.invoke(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = this.binding ?: return
        binding.icon.setImageDrawable(loadIconDrawable(requireContext()))
        binding.title.text = arguments?.getString(ARG_TITLE)
        binding.message.apply {
            // autoLinkMask is applied when text is set, so it must come before the text assignment
            // below.
            if (!ViewUtils.isTv(context)) {
                // Linkify
                autoLinkMask = Linkify.ALL
            }
            text = arguments?.getString(ARG_MESSAGE)
        }

        isCancelable = true
        binding.positiveButton.applyDesign(ButtonComponent.Design.PRIMARY)
        binding.positiveButton.setAction(arguments?.getParcelable(ARG_ACTION_POSITIVE))
        binding.negativeButton.applyDesign(ButtonComponent.Design.SECONDARY)
        // setAction hides a button whose action is null or unusable, so the focus choice below
        // sees the final visibility.
        binding.negativeButton.setAction(arguments?.getParcelable(ARG_ACTION_NEGATIVE))

        // Give focus to whichever button is shown first
        (if (binding.positiveButton.isVisible) binding.positiveButton else binding.negativeButton).requestFocus()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.also {
                with(WindowBarColors) { it.applyOpaqueBarColors() }
            }
        }
    }

    private fun loadIconDrawable(context: Context): Drawable? {
        // The elvis covers a null arguments Bundle. getString's own default covers a missing or
        // null key.
        val iconName = arguments?.getString(ARG_ICON, DEFAULT_ICON_NAME) ?: DEFAULT_ICON_NAME
        // The drawable is wrapped so DrawableCompat can tint it. If loadDrawable finds nothing,
        // the icon is set to null.
        return ViewUtils.loadDrawable(context, iconName)?.let { DrawableCompat.wrap(it) }?.also {
            DrawableCompat.setTint(it, ViewUtils.getColor(context, R.color.dialogParagraphForeground))
        }
    }

    /**
     * A button stays visible only for dismiss, or for login or subscribe when accounts or IAP are
     * enabled. For example, a login action with accounts disabled hides its button.
     */
    private fun Button.setAction(action: Action?) {
        text = action?.text
        // Visible by default; the null branch and the fallback branch below hide it again.
        isVisible = true

        val showLogin = configRepository.getS3ConfigOrDefault().hasEnabledAccounts()
        val showSubscribe = configRepository.getS3ConfigOrDefault().hasEnabledIap()

        when {
            action == null -> {
                isVisible = false
            }
            action.type == Action.LOGIN && showLogin -> {
                setOnClickListener {
                    // Runs in the fragment's lifecycleScope, so the wait for the activity result
                    // is cancelled if the fragment is destroyed.
                    lifecycleScope.launch {
                        val intent = AuthenticationActivity.createIntent(context)
                        val result = requestActivityForResult.launch(intent)
                        actionHandler?.invoke(this@OneDialogFragment, action, ActionResult(action, result.resultCode, result.data))
                        // Dismissing after the handler means onDismiss and dismissListener fire
                        // only once actionHandler has seen the result.
                        dialog?.dismiss()
                    }
                }
            }
            action.type == Action.SUBSCRIBE && showSubscribe -> {
                setOnClickListener {
                    // Read at click time from the extras Bundle. Either value is null when create
                    // was given no such extras.
                    val itemId = arguments?.getBundle(ARG_EXTRAS)?.getString(ARG_E_ITEM_ID)
                    val tags = arguments?.getBundle(ARG_EXTRAS)?.getStringArray(ARG_E_TAGS)
                    lifecycleScope.launch {
                        val intent = AuthenticationActivity.createIntent(context, "PURCHASE", itemId, tags)
                        val result = requestActivityForResult.launch(intent)
                        actionHandler?.invoke(this@OneDialogFragment, action, ActionResult(action, result.resultCode, result.data))
                        dialog?.dismiss()
                    }
                }
            }
            action.type == Action.DISMISS -> {
                setOnClickListener {
                    dialog?.dismiss()
                }
            }
            else -> {
                // Reached by login or subscribe with the matching feature disabled, and by any
                // unrecognised type.
                isVisible = false
            }
        }
    }

    @Parcelize
    data class Action(val text: String, val type: String = DISMISS) : Parcelable {
        companion object {
            const val DISMISS = "dismiss"
            const val LOGIN = "login"
            const val SUBSCRIBE = "subscribe"

            /**
             * Lists the types whose buttons launch an activity and produce an ActionResult.
             */
            val actionTypes = listOf(LOGIN, SUBSCRIBE)
        }
    }

    @Parcelize
    data class ActionResult(val action: Action, val code: Int, val data: Intent?) : Parcelable

    companion object {

        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_ICON = "iconName"
        private const val ARG_ACTION_POSITIVE = "actionPositive"
        private const val ARG_ACTION_NEGATIVE = "actionNegative"
        private const val ARG_EXTRAS = "extras"

        private const val ARG_E_ITEM_ID = "itemId"
        private const val ARG_E_TAGS = "entitlementTags"

        private const val DEFAULT_ICON_NAME = "generic_error"

        /**
         * True only for a non-null result from a login or subscribe action.
         */
        fun ActionResult?.isLoginOrSubscribeResult(): Boolean {
            return this != null && Action.actionTypes.contains(action.type)
        }

        /**
         * The positive action is required. A null negative is still stored and later hides that
         * button.
         */
        fun create(
            title: String,
            message: String,
            actionPositive: Action,
            actionNegative: Action? = null,
            iconName: String = DEFAULT_ICON_NAME,
            extras: Bundle = bundleOf()
        ): OneDialogFragment {
            return OneDialogFragment().apply {
                // Everything is kept in arguments, so the framework can rebuild the dialog from
                // the Bundle.
                arguments = bundleOf(
                    ARG_TITLE to title,
                    ARG_MESSAGE to message,
                    ARG_ACTION_POSITIVE to actionPositive,
                    ARG_ACTION_NEGATIVE to actionNegative,
                    ARG_ICON to iconName,
                    ARG_EXTRAS to extras,
                )
            }
        }
    }
}
