/*
 * Shows the loading, success or error screen of an in-app purchase as a dialog, and reports the
 * user's choice through one action listener. Callers push a state through updateState, which
 * stores it and renders into the view binding when one exists. onViewCreated replays the stored
 * state, so updateState may be called before the dialog has a view. The success screen builds its
 * buttons from the purchase config, which is read lazily through configRepository, so that
 * property must be set before the first success render. A config button passes its action to the
 * listener, while the default button and cancelling pass null.
 */
package app.iap

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.farmjournalradio.my.farm.radio.R
import com.google.android.material.button.MaterialButton
import app.databinding.FragmentIapBinding
import app.extensions.ViewUtils
import app.repository.ConfigRepository
import app.ui.extensions.WindowBarColors
import app.ui.style.applyDesign
import app.ui.style.applyTextAppearance
import tk.ElementFactory
import tv.accedo.one.app.iap.State
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.model.config.FeatureConfig
import tv.accedo.one.core.plugins.interfaces.IapPlugin
import tv.accedo.one.core.resource.ResourceLoader
import logging.Logger

class IapDialogFragment : BaseIapDialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; every render goes through it with a
     * null check.
     */
    private var binding: FragmentIapBinding? = null

    /**
     * Only updateState changes it, so the value always matches the last requested screen, even
     * while no view exists.
     */
    var state: State = State.LOADING
        private set

    /**
     * Kept along with errorReason so onViewCreated can re-render the last requested screen with
     * the same inputs.
     */
    private var userAlreadySubscribed: Boolean = false
    private var errorReason: IapPlugin.IapException? = null

    /**
     * Receives the action of a tapped success-screen button, or null when the dialog is dismissed
     * through the default button or cancelled.
     */
    private var onActionListener: ((OneAction?) -> Unit)? = null

    /**
     * Always stores the arguments first and renders only if a binding exists, then returns this so
     * calls can be chained. A call made before onCreateView is rendered later by onViewCreated.
     */
    fun updateState(
        state: State,
        userAlreadySubscribed: Boolean,
        errorReason: IapPlugin.IapException? = null
    ): IapDialogFragment {
        Logger.debug("setState $state, alreadySubscribed: $userAlreadySubscribed errorReason: ${errorReason?.reason?.name ?: errorReason} ; this.binding: $binding")

        this.state = state
        this.userAlreadySubscribed = userAlreadySubscribed
        this.errorReason = errorReason

        // With no binding (before the view exists or after it is destroyed), nothing is drawn but
        // the stored state still changes.
        binding?.apply {
            when (this@IapDialogFragment.state) {
                State.LOADING -> {
                    u(false)
                    DefaultBindingElement.apply {
                        iapHeading.text = translate("iap.loading.title")
                        iapMessage.text = translate("iap.loading.message")

                        iapContinue.text = translate("button.cancel")
                        iapContinue.visibility = View.GONE

                        iapProgress.visibility = View.VISIBLE
                    }
                }

                State.SUCCESS -> {
                    u(true)

                    DefaultBindingElement.apply {
                        // Success texts are translated in a context extended with a purchase
                        // element whose title is evaluated from the subscription name expression.
                        val purchase = ElementFactory.create("purchase", mapOf("title" to evaluate("{{user.subscription.name}}")))
                        plusElement(purchase).apply {
                            if (userAlreadySubscribed) {
                                iapHeading.text = translate("iap.subscription.update.success.title")
                                iapMessage.text = translate("iap.subscription.update.message")
                            } else {
                                iapHeading.text = translate("iap.success.title")
                                iapMessage.text = translate("iap.success.message")
                            }

                            iapContinue.text = translate("iap.success.button")
                            iapContinue.visibility = View.VISIBLE
                            iapHeading.visibility = View.VISIBLE
                            iapProgress.visibility = View.GONE

                            parent.setBackgroundColor(ViewUtils.getColor(parent, R.color.pageBackground))
                            setHeaderIcon("success_modern")

                            // First access here triggers the lazy purchaseConfig read, which needs
                            // configRepository to be assigned already.
                            val successScreenButtons = purchaseConfig.inApp.successScreen.buttons
                            // With any configured button the default continue button is hidden;
                            // with none it stays and gets focus.
                            if (successScreenButtons.isNotEmpty()) {
                                Logger.debug("${successScreenButtons.size} configurable buttons present in the config, render them accordingly.")

                                // hide the default button
                                iapContinue.visibility = View.GONE

                                buttonContainer.apply {
                                    // remove all pre-existing views (can be result of previous updateState() call)
                                    removeAllViews()

                                    // The descriptor is stored as a tag so the TV focus step below
                                    // can read each button's action from the view.
                                    successScreenButtons.forEach { buttonDescriptor ->
                                        MaterialButton(requireContext()).let { materialButton ->
                                            // keep a reference to the original `buttonDescriptor`
                                            materialButton.setTag(R.id.iapButtonDescriptor, buttonDescriptor)
                                            materialButton.layoutParams =
                                                ConstraintLayout.LayoutParams(
                                                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                                                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                                                ).apply {
                                                    // Constrains the button to both sides of the
                                                    // container and, with MATCH_PARENT, spans its full
                                                    // width. The margins are 8dp start, top and end, and
                                                    // 0 bottom.
                                                    startToStart = R.id.parent
                                                    endToEnd = R.id.parent
                                                    setMargins(
                                                        ViewUtils.dp(
                                                            requireContext(),
                                                            8
                                                        ), ViewUtils.dp(requireContext(), 8), ViewUtils.dp(
                                                            requireContext(),
                                                            8
                                                        ), ViewUtils.dp(requireContext(), 0)
                                                    )
                                                }
                                            materialButton.applyTextAppearance(R.style.textclass_body)
                                            materialButton.applyDesign(ButtonComponent.Design.PRIMARY)
                                            // A tap forwards only the descriptor's action; the
                                            // view argument is not used by the handler.
                                            materialButton.setOnClickListener {
                                                onSuccessButtonClicked(
                                                    buttonDescriptor,
                                                    it
                                                )
                                            }

                                            // A label that evaluates to blank still produces a
                                            // button, with empty text and a warning in the log.
                                            materialButton.text = DefaultBindingElement.evaluate(
                                                buttonDescriptor.label,
                                                buttonDescriptor.label
                                            ).takeIf { it.isNotBlank() } ?: run {
                                                Logger.warn("Button label is blank for item: $buttonDescriptor")
                                                ""
                                            }

                                            // attach the button to the button container
                                            addView(materialButton)
                                            Logger.debug("$buttonDescriptor added to button container")
                                        }
                                    }
                                }

                                // on TV, focus the first focusable button only when every button carries an action
                                if (ViewUtils.isTvDevice(buttonContainer.context)) {
                                    // firstOrNull finds a button whose descriptor has no action;
                                    // only when there is none does the elvis branch look for the
                                    // first focusable button and request focus.
                                    buttonContainer.children.firstOrNull {
                                        (it.getTag(R.id.iapButtonDescriptor) as? FeatureConfig.Purchase.InApp.SuccessScreen.Button)?.action == null
                                    }
                                        ?: buttonContainer.children.find {
                                            it?.isFocusable == true
                                        }?.apply {
                                            requestFocus()
                                        }
                                }
                            } else {
                                Logger.debug("No IAP success dialog buttons present in the config, show the default continue button instead.")
                                // show the default continue button
                                iapContinue.apply {
                                    visibility = View.VISIBLE
                                    requestFocus()
                                }
                            }

                            val successfulPurchaseBackground =
                                purchaseConfig.images.successfulPurchaseBackground
                            // A null or blank URL becomes null, so only a non-blank background is
                            // loaded and otherwise a warning is logged.
                            val imageSuccessBg = if (successfulPurchaseBackground.isNullOrBlank()) {
                                null
                            } else {
                                successfulPurchaseBackground
                            }
                            if (imageSuccessBg != null) {
                                ResourceLoader.loadImage(ivBackground, imageSuccessBg)
                                Logger.info("SuccessfulPurchaseBackground loaded: $imageSuccessBg")
                            } else {
                                Logger.warn("No `successfulPurchaseBackground` present in the config.")
                            }
                        }
                    }
                }

                State.ERROR -> {
                    u(true)

                    // A null errorReason gives a null purchase id, so the id line below is
                    // skipped.
                    val purchaseId = errorReason?.purchaseId
                    val errorContext = DefaultBindingElement
                        .plusElement(ElementFactory.create("purchase", mapOf("id" to purchaseId)))
                    // Declared var because the message gets the purchase id line and the reason
                    // description appended.
                    var (iapHeadingText: String, iapMessageText: String) = errorContext
                        .run {
                            // Only PURCHASE_VALIDATION_FAILED has its own texts; any other reason,
                            // or no errorReason, uses the generic error texts.
                            when (errorReason?.reason) {
                                IapPlugin.IapException.Reason.PURCHASE_VALIDATION_FAILED -> {
                                    translate("iap.validationError.title") to translate("iap.validationError.message")
                                }

                                else -> {
                                    translate("iap.error.title") to translate("iap.error.message")
                                }
                            }
                        }

                    // A non-empty id adds a blank line and then the translated id line, which is
                    // translated in the context that holds the id.
                    if (!purchaseId.isNullOrEmpty()) {
                        iapMessageText += "\n\n${
                            errorContext.translate("iap.error.purchaseId")
                        }"
                    }
                    // A reason description goes on its own line after everything else, so the
                    // message ends up as base text, then the id line, then the description.
                    errorReason?.reason?.description?.let {
                        iapMessageText += "\n$it"
                    }
                    iapHeading.text = iapHeadingText
                    iapMessage.text = iapMessageText

                    iapContinue.text = errorContext.translate("button.dismiss")
                    iapContinue.visibility = View.VISIBLE
                    iapHeading.visibility = View.VISIBLE
                    iapProgress.visibility = View.GONE

                    setHeaderIcon("generic_error")

                    // On TV, focus goes to the dismiss button so remote navigation can close the
                    // dialog.
                    if (ViewUtils.isTvDevice(context))
                        iapContinue.requestFocus()
                }

                else -> {

                }
            }
        }
        return this
    }

    /**
     * Must be assigned before purchaseConfig is first read, or the lateinit access throws.
     */
    lateinit var configRepository: ConfigRepository

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    /**
     * Cancelling reports a null action, the same as the default continue button.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onActionListener?.invoke(null)
    }

    /**
     * Applies opaque bar colors to the dialog's own window, if it has one.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            window?.let {
                with(WindowBarColors) { it.applyOpaqueBarColors() }
            }
        }

    fun setOnActionListener(listener: ((OneAction?) -> Unit)?) {
        onActionListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the fragment attaches the returned root itself.
        binding = FragmentIapBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding means later updateState calls only store the state until a new view
        // is created.
        binding = null
    }

    override fun onStop() {
        l()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns early without a binding, so the state is not replayed in that case.
        val binding = binding ?: return
        binding.apply {
            iapProgress.apply {
                applyColors(true)
                setBackgroundColor(Color.TRANSPARENT)
            }

            iapContinue.apply {
                applyDesign(ButtonComponent.Design.PRIMARY)
                setOnClickListener { onCloseClicked(it) }
            }
        }

        // Replays the stored state so that updates made before the view existed become visible.
        updateState(state, userAlreadySubscribed, errorReason)

        binding.apply {
            iapHeading.setTextColor(ViewUtils.getColor(iapHeading, R.color.pageHeadingForeground))
            iapMessage.setTextColor(ViewUtils.getColor(iapMessage, R.color.splashScreenForeground))
        }
    }

    /**
     * Read once and cached for the fragment's lifetime, so later config changes are not reflected
     * here.
     */
    private val purchaseConfig by lazy { configRepository.getConfigOrDefault().featureConfig.purchase }

    private fun onSuccessButtonClicked(buttonDescriptor: FeatureConfig.Purchase.InApp.SuccessScreen.Button, view: View?) {
        onActionListener?.invoke(buttonDescriptor.action)
    }

    private fun onCloseClicked(it: View) {
        onActionListener?.invoke(null)
    }

    /**
     * SRC_IN keeps only the drawable's shape and fills it with the dialog heading color, so any
     * icon named here shows in one color.
     */
    private fun setHeaderIcon(icon: String) {
        binding?.headerIcon?.run {
            this.visibility = View.VISIBLE

            setImageDrawable(ViewUtils.getDrawableByName(context, icon))

            colorFilter = PorterDuffColorFilter(
                ViewUtils.getColor(this, R.color.dialogHeadingForeground),
                PorterDuff.Mode.SRC_IN
            )
        }
    }
}
