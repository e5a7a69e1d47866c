/*
 * Builds a flexbox container from a group component. The constructor maps the group's growth,
 * alignment, gravity and wrap settings onto flexbox properties, works out padding that depends on
 * direction, and asks the view factory for one child view per child component. Later,
 * setBindingContext sets the backgrounds and then hands the binding context to the click binding,
 * the visibility delegate and every bindable child; refresh and populate are passed down to
 * children in the same way. When focus reaches the group, it is given to a contained button if
 * there is one; otherwise the overlay ring drawn over the children fades with the focus state.
 */
package app.dynamicui.aspectstack

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import androidx.core.view.children
import app.binding.ActionClickBinding
import app.binding.ContainerVisibilityDelegate
import app.binding.DrawableFactory
import com.google.android.flexbox.AlignContent
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import app.extensions.dpToPx
import app.extensions.parseColorOrZero
import actions.ButtonActions
import actions.ButtonActions.ActionBindable
import actions.ButtonActions.ActionListener
import app.spinner.FadingRingBackground
import app.extensions.applyBackground
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.Positionable
import tv.accedo.one.core.model.components.RelativePosition
import tv.accedo.one.core.model.components.RelativeSize
import tv.accedo.one.core.model.components.complex.ContainerComponent
import tv.accedo.one.core.model.components.defaultValues
import tv.accedo.one.core.model.components.layout.GroupComponent
import tv.accedo.one.core.model.components.layout.GroupComponent.Growth
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils

class OneGroupView(
    context: Context,
    containerComponent: ContainerComponent?,
    val oneGroup: GroupComponent,
    val emptyFeedTemplate: ContainerTemplate?,
    val viewFactory: ButtonActions,
    val actionListener: ActionListener,
    val pageProperties: Map<String, Any>,
    val containerProperties: Map<String, Any>,
    val itemTemplateProperties: Map<String, Any>,
) : FlexboxLayout(context), ActionBindable {
    /**
     * The overlay is drawn after the children in dispatchDraw, and it fades in or out in
     * onFocusChanged only when the group keeps focus itself.
     */
    private val overlayDrawer = FadingRingBackground(this, pageProperties, containerProperties, itemTemplateProperties, oneGroup.applyCornerRadius)
    private val actionHandler = ActionClickBinding(this, oneGroup.action, actionListener)
    private val containerBinder = ContainerVisibilityDelegate(this, oneGroup, containerComponent)

    init {
        id = generateViewId()
        tag = oneGroup.id
        clipChildren = false
        clipToPadding = false
        // The group starts hidden; refresh later calls containerBinder.updateVisibility.
        visibility = INVISIBLE

        layoutParams = ViewFactoryUtils.createLayoutParams(context, oneGroup.relativeSizes, oneGroup.margins, oneGroup.weight)
        flexDirection = flexDirectionOf(oneGroup.growth)
        alignItems = alignItemsOf(oneGroup.alignment)
        justifyContent = justifyContentOf(oneGroup.gravity)
        alignContent = AlignContent.STRETCH
        flexWrap = flexWrapOf(oneGroup.wrap)

        // These flags decide which axis the padding swap and the zeroing of weighted children
        // apply to, so they must be read after flexDirection is set above.
        val isRow = (flexDirection == FlexDirection.ROW || flexDirection == FlexDirection.ROW_REVERSE)
        val isColumn = (flexDirection == FlexDirection.COLUMN || flexDirection == FlexDirection.COLUMN_REVERSE)
        val start = context.dpToPx(ViewFactoryUtils.toDimension(context, oneGroup.paddings.left, 0))
        val top = context.dpToPx(ViewFactoryUtils.toDimension(context, oneGroup.paddings.top, 0))
        val end = context.dpToPx(ViewFactoryUtils.toDimension(context, oneGroup.paddings.right, 0))
        val bottom = context.dpToPx(ViewFactoryUtils.toDimension(context, oneGroup.paddings.bottom, 0))
        // justifyContent here is the value already set from gravity. Example: a row with gravity
        // END and left 8, right 16 gives paddingStart 16 and paddingEnd 8; a column swaps top and
        // bottom instead.
        val paddingStart = computePadding(start, end, isRow, justifyContent)
        val paddingEnd = computePadding(end, start, isRow, justifyContent)
        val paddingTop = computePadding(top, bottom, isColumn, justifyContent)
        val paddingBottom = computePadding(bottom, top, isColumn, justifyContent)
        setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)

        oneGroup.children.forEach { component ->
            val v = viewFactory.createView(context, component, emptyFeedTemplate, actionListener, pageProperties, containerProperties, itemTemplateProperties)
            // Components that are not Positionable count as weight 0 and keep the size the factory
            // gave them.
            val weight = (component as? Positionable)?.weight ?: 0f
            // A weighted child gets 0 only along the main axis. For example, weight 1 in a row
            // sets width to 0 and leaves height unchanged. Views with no layout params are added
            // unchanged.
            v.layoutParams?.apply {
                width = if (weight > 0f && isRow) 0 else width
                height = if (weight > 0f && isColumn) 0 else height
            }
            addView(v)
        }
    }

    // Swaps the padding with its opposite side when content is packed towards the end.
    private fun computePadding(
        base: Int,
        alternative: Int,
        reverseIfNeeded: Boolean,
        justifyContent: Int,
    ) = if (reverseIfNeeded && justifyContent == JustifyContent.FLEX_END) {
        alternative
    } else {
        base
    }

    /**
     * Gravity sets placement along the main axis, and alignment sets placement along the cross
     * axis.
     */
    private fun justifyContentOf(gravity: RelativePosition) = when (gravity) {
        RelativePosition.CENTER -> JustifyContent.CENTER
        RelativePosition.START -> JustifyContent.FLEX_START
        RelativePosition.END -> JustifyContent.FLEX_END
    }

    /**
     * UP and LEFT use the reversed directions, so the first child sits at the bottom or right
     * edge.
     */
    private fun flexDirectionOf(growth: Growth) = when (growth) {
        Growth.DOWN -> FlexDirection.COLUMN
        Growth.UP -> FlexDirection.COLUMN_REVERSE
        Growth.LEFT -> FlexDirection.ROW_REVERSE
        Growth.RIGHT -> FlexDirection.ROW
    }

    private fun alignItemsOf(alignment: RelativePosition) = when (alignment) {
        RelativePosition.CENTER -> AlignItems.CENTER
        RelativePosition.START -> AlignItems.FLEX_START
        RelativePosition.END -> AlignItems.FLEX_END
    }

    private fun flexWrapOf(wrap: Boolean) = when (wrap) {
        true -> FlexWrap.WRAP
        false -> FlexWrap.NOWRAP
    }

    /**
     * The group's own visibility is updated before refresh reaches the direct children that are
     * bindable.
     */
    override fun refresh() {
        containerBinder.updateVisibility()
        for (childView in this.children) {
            (childView as? ActionBindable)?.refresh()
        }
    }

    /**
     * The overlay is drawn after super so the ring appears on top of the children.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        overlayDrawer.draw(canvas)
    }

    override suspend fun setBindingContext(bindingContext: BindingContext) {
        // This solid colour comes first; the steps below can replace it with a corner background
        // or a gradient.
        background = ColorDrawable(bindingContext.evaluate(oneGroup.backgroundColor.colorValue).parseColorOrZero())

        if (oneGroup.applyCornerRadius)
            applyBackground(
                ViewFactoryUtils.createCornerBackground(
                    this@OneGroupView.context,
                    containerProperties,
                    itemTemplateProperties,
                    oneGroup.applyCornerRadius
                )
            )

        // The gradient is used only when its colour differs from the default transparent value,
        // and then it replaces the solid background set above.
        if (oneGroup.gradientProperty.oneColor.colorValue != defaultValues.transparentColor.colorValue) {
            background = DrawableFactory.createGradientFromProperty(
                oneGroup.gradientProperty
            )
        }
        // Only direct children that implement ActionBindable receive the context; each of them
        // passes it further down itself.
        actionHandler.setBindingContext(bindingContext)
        containerBinder.setBindingContext(bindingContext)
        for (childView in this.children) {
            (childView as? ActionBindable)?.setBindingContext(bindingContext)
        }
    }

    // Hands focus to a contained button instead of the group itself.
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        val focusableView = getFocusables(direction).filterIsInstance<OneButtonView>()
        if (focusableView.isNotEmpty()) {
            // getFocusables covers this view and its descendants in the given direction; the last
            // button in that list is chosen.
            val focusView = getFocusables(direction).filterIsInstance<OneButtonView>().last()
            focusView.requestFocus()
        } else {
            // This branch runs only when no button is reachable, so the group itself holds focus
            // and shows or hides the ring.
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
            overlayDrawer.fadeVisible(gainFocus)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For a fill-parent height, the view is measured normally and then stretched to the spec
        // size if the content is shorter. Example: spec size 600 and content 400 give a measured
        // height of 600, while content of 700 stays at 700.
        if (oneGroup.relativeSizes.height == RelativeSize.FILL_PARENT) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            val height = MeasureSpec.getSize(heightMeasureSpec)
            if (measuredHeight < height) {
                setMeasuredDimension(measuredWidth, height)
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * The call goes to super first, then to each bindable direct child.
     */
    override fun populate() {
        super.populate()
        children.filterIsInstance<ActionBindable>().forEach { it.populate() }
    }
}
