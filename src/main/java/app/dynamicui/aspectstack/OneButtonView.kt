/*
 * Builds a Material button from a ButtonComponent description: size, gravity, text style, design,
 * focusability, scaled icon and icon tint are set at construction, while paddings and the round
 * icon-only shape are applied in a main-thread coroutine. That coroutine only runs after the
 * constructor returns, so a subclass's isIconOnly override and its fields are ready when it is
 * called. The view starts hidden, and refresh hands visibility to visibilityDelegate.
 * setBindingContext fills in the evaluated text, the accessibility description and, when the
 * component has an action, a click listener that passes the action to actionListener.
 */
package app.dynamicui.aspectstack

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import com.google.android.material.button.MaterialButton
import actions.ButtonActions.ActionBindable
import actions.ButtonActions.ActionListener
import app.dynamicui.ButtonDimens
import app.binding.BindingDelegate
import app.extensions.ViewUtils
import app.extensions.getTextStyleRes
import app.ui.style.ButtonStyles
import app.ui.style.ButtonTextStyles
import app.ui.style.applyDesign
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.OneActionAddToFavorites
import tv.accedo.one.core.model.OneActionPlay
import tv.accedo.one.core.model.OneActionRemoveFromFavorites
import tv.accedo.one.core.model.OneActionShare
import tv.accedo.one.core.model.components.RelativePosition
import tv.accedo.one.core.model.components.RelativeSize
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class OneButtonView(context: Context,
                         private val buttonComponent: ButtonComponent,
                         val actionListener: ActionListener? = null) :
    MaterialButton(context), ActionBindable {
    var bindingContext: BindingContext = DefaultBindingElement
    val visibilityDelegate = BindingDelegate(this, buttonComponent)
    val buttonHeight =
        resources.getDimensionPixelSize(ButtonDimens.buttonHeight)
    val buttonIconHeight =
        resources.getDimensionPixelSize(ButtonDimens.iconSize)
    /**
     * Exhaustive over Design, so adding a design value needs a branch here; subclasses reapply
     * this tint whenever they swap the icon.
     */
    val buttonComponentIconTint: ColorStateList = when(buttonComponent.design) {
        ButtonComponent.Design.PRIMARY -> ButtonStyles.primaryButtonIconColors(context)
        ButtonComponent.Design.SECONDARY -> ButtonStyles.tertiaryButtonColors(context)
        ButtonComponent.Design.PROMO -> ButtonStyles.secondaryButtonStrokeColors(context)
    }
    
    init {
        id = generateViewId()
        tag = buttonComponent.id
        // Hidden until visibilityDelegate decides otherwise through refresh.
        visibility = GONE
        layoutParams = ViewFactoryUtils.createLayoutParams(
            this.context, buttonComponent.relativeSizes, buttonComponent.margins, buttonComponent.weight
        ).also {
            // Height always comes from the button dimension, whatever relativeSizes asks for.
            it.height = buttonHeight
        }
        // Horizontal placement comes from the component alignment, and vertical centering is
        // always added.
        gravity = ViewFactoryUtils.gravityFor(buttonComponent.alignment) or Gravity.CENTER_VERTICAL
        ButtonTextStyles.applyTextStyle(this, buttonComponent.textClass.getTextStyleRes())
        applyDesign(buttonComponent.design)
        isAllCaps = false
        elevation = 0f
        // Buttons without an action cannot take focus, which matters for focus-driven navigation.
        isFocusable = buttonComponent.action != null
        // When no drawable resolves for the icon value the icon stays null; otherwise it is scaled
        // to a square of buttonIconHeight on each side.
        icon = ViewFactoryUtils.iconDrawable(context, buttonComponent.icon.value)?.let {
            ViewFactoryUtils.scaleIcon(context, it, buttonIconHeight, buttonIconHeight)
        }
        iconGravity = when (buttonComponent.icon.position) {
            // CENTER has no icon gravity of its own and is treated like START.
            RelativePosition.START, RelativePosition.CENTER -> MaterialButton.ICON_GRAVITY_TEXT_START
            RelativePosition.END -> MaterialButton.ICON_GRAVITY_TEXT_END
        }
        iconTint = buttonComponentIconTint
        // Together these keep the label on one unwrapped line with no ellipsis, so long text runs
        // past the edge instead of wrapping.
        maxLines = 1
        ellipsize = null
        setHorizontallyScrolling(true)
        movementMethod = null


        // Applies the paddings and, for icon-only buttons, a round shape on the main thread
        GlobalScope.launch(Dispatchers.Main) {
            // Dispatchers.Main posts this block instead of running it inline, so an overriding
            // isIconOnly that reads subclass fields sees them initialized.
            if (isIconOnly()) {
                setPadding(0, 0, 0, 0)
            } else {
                // Horizontal padding defaults to the icon variant when an icon value is set; each
                // side passes the component's own padding together with a dimension default to
                // resolvePadding.
                setPadding(
                    ViewFactoryUtils.resolvePadding(
                        this@OneButtonView.context,
                        buttonComponent.paddings.left,
                        resources.getDimensionPixelSize(
                            if (buttonComponent.icon.value.isNotEmpty()) ButtonDimens.paddingIcon else ButtonDimens.padding
                        ),
                    ),
                    ViewFactoryUtils.resolvePadding(
                        this@OneButtonView.context,
                        buttonComponent.paddings.top,
                        resources.getDimensionPixelSize(ButtonDimens.paddingVertical)),
                    ViewFactoryUtils.resolvePadding(
                        this@OneButtonView.context,
                        buttonComponent.paddings.right,
                        resources.getDimensionPixelSize(
                            if (buttonComponent.icon.value.isNotEmpty()) ButtonDimens.paddingIcon else ButtonDimens.padding
                        )
                    ),
                    ViewFactoryUtils.resolvePadding(
                        this@OneButtonView.context,
                        buttonComponent.paddings.bottom,
                        resources.getDimensionPixelSize(ButtonDimens.paddingVertical)
                    )
                )
            }
            if (isIconOnly()) {
                // Icon-only buttons become squares of buttonHeight, e.g. 48 by 48 px if the
                // dimension resolves to 48.
                layoutParams = ViewFactoryUtils.createLayoutParamsWithHeight(
                    this@OneButtonView.context,
                    buttonHeight,
                    buttonHeight,
                    buttonComponent.margins,
                    buttonComponent.weight
                )

                // With no gap between icon and (empty) text, the icon sits centred in the square.
                iconPadding = 0
                (background as? GradientDrawable)?.let {
                    // The shape change only applies when the design's background is a
                    // GradientDrawable; any other background stays as it is.
                    it.shape = GradientDrawable.OVAL
                    it.cornerRadius = ViewUtils.dpToPx(this@OneButtonView.context, 90).toFloat()
                }
            }
        }
    }

    override fun refresh() {
        visibilityDelegate.updateVisibility()
    }

    override suspend fun setBindingContext(bindingContext: BindingContext) {
        // Stored so later callbacks, such as a subclass's onChanged, resolve values against the
        // current binding.
        this.bindingContext = bindingContext

        visibilityDelegate.setBindingContext(bindingContext)

        var text = buttonComponent.value
        text = bindingContext.evaluate(text)

        this.text = text
        if (buttonComponent.action != null) {
            // Visible text wins; when it is empty, known action types fall back to a translated
            // label, and other types get no description.
            contentDescription = this.text.takeUnless { it.isNullOrEmpty() } ?: when(buttonComponent.action) {
                is OneActionPlay -> bindingContext.translate("button.play")
                is OneActionShare -> bindingContext.translate("button.share")
                is OneActionAddToFavorites -> bindingContext.translate("button.addToList")
                is OneActionRemoveFromFavorites -> bindingContext.translate("button.removeFromList")
                else -> null
            }
            // Registered only when an action exists; a later call replaces this listener.
            setOnClickListener {
                actionListener?.let { listener ->
                    if ((buttonComponent.action is OneActionAddToFavorites ||
                        buttonComponent.action is OneActionRemoveFromFavorites) &&
                        ViewUtils.isTvDevice(context)) {
                            // On TV devices, favorite add/remove buttons are disabled before the
                            // action is dispatched, which blocks repeated presses.
                            isEnabled = false
                    }
                    listener.handleAction(buttonComponent.action!!, bindingContext.plusContext(DefaultBindingElement))
                }
            }
        }
    }

    override fun onReset() {
        super<ActionBindable>.onReset()
    }


    open fun isIconOnly(): Boolean {
        // All three must hold: for example an icon with empty text but a width other than
        // FIT_CONTENT still gets normal padding and a rectangular shape.
        return buttonComponent.icon.value.isNotEmpty() && buttonComponent.value.isEmpty() &&
        (buttonComponent.relativeSizes.height == RelativeSize.FIT_CONTENT && buttonComponent.relativeSizes.width == RelativeSize.FIT_CONTENT)
    }
}
