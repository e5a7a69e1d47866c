/*
 * Layers the views built for a stack component's children inside a FrameLayout, adding them in
 * list order so later children draw over earlier ones. Binding sets the accessibility description
 * from the item title, wires the click action, and binds visibility and each child. It then
 * repaints the background color and applies the corner radius when the stack asks for it. Refresh,
 * unbind and populate are forwarded to every child that implements ActionBindable, and focus
 * changes go to an overlay drawn after the children.
 */
package app.dynamicui.aspectstack

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import app.binding.ActionClickBinding
import app.binding.ContainerVisibilityDelegate
import actions.ButtonActions
import actions.ButtonActions.ActionBindable
import actions.ButtonActions.ActionListener
import app.extensions.parseColorOrZero
import app.spinner.FadingRingBackground
import app.ui.style.ButtonTextStyles
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.complex.ContainerComponent
import tv.accedo.one.core.model.components.layout.StackComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils

class StackView(
    context: Context,
    containerComponent: ContainerComponent?,
    val oneStack: StackComponent,
    val emptyFeedTemplate: ContainerTemplate?,
    viewFactory: ButtonActions,
    val actionListener: ActionListener,
    val pageProperties: Map<String, Any>,
    val containerProperties: Map<String, Any>,
    val itemTemplateProperties: Map<String, Any>
) :
    FrameLayout(context), ActionBindable {

    private val cornerRadiusDrawer = FadingRingBackground(this, pageProperties, containerProperties, itemTemplateProperties, applyCornerRadius = oneStack.applyCornerRadius)
    private val actionHandler = ActionClickBinding(this, oneStack.action, actionListener)
    private val childBinder = ContainerVisibilityDelegate(this, oneStack, containerComponent)
    init {
        id = View.generateViewId()
        tag = oneStack.id
        layoutParams =
            ViewFactoryUtils.layoutParamsFor(
                context, oneStack.relativeSizes, oneStack.contentWidth, oneStack.contentHeight, oneStack.aspectRatios, oneStack.margins, oneStack.weight
            )
        // The stack starts INVISIBLE, so it keeps its layout space. No line here makes it visible,
        // so that is left to childBinder.
        visibility = View.INVISIBLE

        // Every child receives the same page, container and item template properties as this
        // stack.
        for (child in oneStack.children) {
            addView(
                viewFactory.createView(
                    context,
                    child,
                    emptyFeedTemplate,
                    actionListener,
                    pageProperties,
                    containerProperties,
                    itemTemplateProperties
                )
            )
        }
    }

    override fun refresh() {
        childBinder.updateVisibility()
        children.forEach {
            (it as? ActionBindable)?.refresh()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        cornerRadiusDrawer.draw(canvas)
    }

    override suspend fun setBindingContext(bindingContext: BindingContext) {
        // The description is replaced on every bind, from the item's title.
        contentDescription = bindingContext.evaluate("{{item.title}}")
        actionHandler.setBindingContext(bindingContext)

        childBinder.setBindingContext(bindingContext)

        children.forEach {
            (it as? ActionBindable)?.setBindingContext(bindingContext)
        }

        // The background is rebuilt on each bind from the evaluated color template, after the
        // children have been bound.
        background = oneStack.backgroundColor.colorValue.let { colorValueTemplate ->
            ColorDrawable(bindingContext.evaluate(colorValueTemplate).parseColorOrZero())
        }

        // Corner radius is applied only when the stack asks for it, with the radius chosen from
        // the container and item template properties.
        if (oneStack.applyCornerRadius) ButtonTextStyles.applyCornerRadius(
            this,
            ViewFactoryUtils.cornerRadiusFor(
                this.context,
                containerProperties,
                itemTemplateProperties,
                oneStack.applyCornerRadius,
            )
        )
    }

    override fun onFocusChanged(
        gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        cornerRadiusDrawer.fadeVisible(gainFocus)
    }

    override fun unbind() {
        super.unbind()
        // The stack's own unbind runs first, then each bindable child's. Children that don't
        // implement ActionBindable are skipped.
        children.forEach { (it as? ActionBindable)?.unbind() }
    }

    override fun populate() {
        // Populating is passed down, so containers inside the stack load their feeds.
        children.forEach { (it as? ActionBindable)?.populate() }
    }
}
