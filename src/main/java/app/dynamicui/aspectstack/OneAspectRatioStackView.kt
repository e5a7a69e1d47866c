/*
 * Shows a stack component's children inside an inner FrameLayout that is pinned to all four edges
 * of this ConstraintLayout and given the stack's aspect ratio through a ConstraintSet. The
 * constructor sizes the view, starts it INVISIBLE and builds each child once through the view
 * factory. setBindingContext, refresh and unbind each go to this view's own helpers and then to
 * every child that is ActionBindable, in child order. Focus changes drive the ring that
 * dispatchDraw paints over the children, and requestFocus hands focus to a Button inside when one
 * is focusable.
 */
package app.dynamicui.aspectstack

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import app.binding.ActionClickBinding
import app.binding.ContainerVisibilityDelegate
import app.spinner.FadingRingBackground
import app.extensions.applyBackground
import actions.ButtonActions
import actions.ButtonActions.ActionBindable
import actions.ButtonActions.ActionListener
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.RelativeSize
import tv.accedo.one.core.model.components.complex.ContainerComponent
import tv.accedo.one.core.model.components.layout.StackComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils

class OneAspectRatioStackView(
    context: Context,
    containerComponent: ContainerComponent?,
    oneStack: StackComponent,
    emptyFeedTemplate: ContainerTemplate?,
    viewFactory: ButtonActions,
    actionListener: ActionListener,
    pageProperties: Map<String, Any>,
    containerProperties: Map<String, Any>,
    itemTemplateProperties: Map<String, Any>
) : ConstraintLayout(context),
    ActionBindable {

    private val stack = oneStack
    private val feedTemplate = emptyFeedTemplate
    private val actionListener = actionListener
    private val pageProperties = pageProperties
    private val containerProperties = containerProperties
    private val itemTemplateProperties = itemTemplateProperties
    private val contentFrame = FrameLayout(context)
    /**
     * True only when neither the width nor the height is FILL_PARENT; when the layout params do
     * not wrap both ways, this picks the 0 by 0 frame size below.
     */
    private val wrapContent = oneStack.relativeSizes.width != RelativeSize.FILL_PARENT &&
        oneStack.relativeSizes.height != RelativeSize.FILL_PARENT
    private val cornerRadiusDrawer = FadingRingBackground(
        this,
        pageProperties,
        containerProperties,
        itemTemplateProperties,
        oneStack.applyCornerRadius
    )

    private val actionHandler = ActionClickBinding(this, oneStack.action, actionListener)
    private val containerBinder = ContainerVisibilityDelegate(this, oneStack, containerComponent)

    init {
        // A real id is needed because the ConstraintSet below names this view by id as the target
        // of every frame edge.
        id = generateViewId()
        tag = oneStack.id
        clipChildren = false
        clipToPadding = false

        layoutParams = ViewFactoryUtils.layoutParams(
            context,
            oneStack.relativeSizes,
            oneStack.contentWidth,
            oneStack.contentHeight,
            oneStack.aspectRatios,
            oneStack.margins,
            oneStack.weight
        )

        visibility = View.INVISIBLE
        // True only when both resolved layout dimensions are WRAP_CONTENT, whatever the relative
        // sizes were.
        val wrapAll = (
            layoutParams.width == LayoutParams.WRAP_CONTENT &&
                layoutParams.height == LayoutParams.WRAP_CONTENT
            )
        contentFrame.id = generateViewId()
        contentFrame.clipChildren = false
        contentFrame.clipToPadding = false
        // Wrapping both ways lets the frame wrap its content. Otherwise, if no side fills the
        // parent, 0 by 0 means match constraints, so the size comes from the edge constraints and
        // the ratio. Any other case fills the parent. A dimension ratio only takes effect when a
        // side is 0, so only the middle case keeps the aspect ratio.
        contentFrame.layoutParams = if (wrapAll) {
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        } else if (wrapContent) {
            LayoutParams(
                0,
                0
            )
        } else {
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        }
        // The frame must already be a child before applyTo, since a ConstraintSet only changes
        // children that are present.
        addView(contentFrame)

        val constraints = ConstraintSet()
        constraints.connect(contentFrame.id, ConstraintSet.START, id, ConstraintSet.START)
        constraints.connect(contentFrame.id, ConstraintSet.END, id, ConstraintSet.END)
        constraints.connect(contentFrame.id, ConstraintSet.TOP, id, ConstraintSet.TOP)
        constraints.connect(contentFrame.id, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM)
        constraints.setDimensionRatio(
            contentFrame.id,
            ViewFactoryUtils.dimensionRatio(context, oneStack.aspectRatios)
        )
        constraints.applyTo(this)

        // Inflate content.
        for (oneComponent: OneComponent in oneStack.children) {
            // Children are built in list order with the same template, listener and property maps,
            // so an empty list leaves an empty frame.
            contentFrame.addView(
                viewFactory.createView(
                    context,
                    oneComponent,
                    this.feedTemplate,
                    this.actionListener,
                    this.pageProperties,
                    this.containerProperties,
                    this.itemTemplateProperties
                )
            )
        }
    }

    /**
     * Updates this view's own visibility first, then refreshes only children that implement
     * ActionBindable; other views are skipped.
     */
    override fun refresh() {
        containerBinder.updateVisibility()
        for (view in contentFrame.children) {
            if (view is ActionBindable) {
                view.refresh()
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Drawn after super so the ring sits on top of the children.
        cornerRadiusDrawer.draw(canvas)
    }

    override suspend fun setBindingContext(bindingContext: BindingContext) {
        // The description comes from the bound item's title and is set before any child is bound.
        contentDescription = bindingContext.evaluate("{{item.title}}")
        actionHandler.setBindingContext(bindingContext)
        containerBinder.setBindingContext(bindingContext)
        for (view in contentFrame.children) {
            if (view is ActionBindable) {
                view.setBindingContext(bindingContext)
            }
        }
        // Only a stack with applyCornerRadius gets the rounded background; otherwise the
        // background is left unchanged here.
        if (stack.applyCornerRadius) {
            applyBackground(
                ViewFactoryUtils.cornerRadiusDrawable(
                    context,
                    containerProperties,
                    itemTemplateProperties,
                    stack.applyCornerRadius
                )
            )
        }
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        cornerRadiusDrawer.fadeVisible(gainFocus)
    }

    override fun unbind() {
        // Runs the inherited unbind first, then unbinds every ActionBindable child in the frame.
        super.unbind()
        for (view in contentFrame.children) {
            if (view is ActionBindable) {
                view.unbind()
            }
        }
    }

    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        // Takes the first Button among the focusables for this direction, ignoring the rect; if
        // none is found, default focus handling runs instead.
        val focusedChild: View? = getFocusables(direction).find { it is Button }

        return if (focusedChild != null) {
            focusedChild.requestFocus()
        } else {
            super.requestFocus(direction, previouslyFocusedRect)
        }
    }
}
