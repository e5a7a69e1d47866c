/*
 * Draws a placeholder grid of rounded tiles inside a ViewGroup while active, and moves a virtual
 * selection across those tiles in response to directional focus, so the group keeps focus without
 * real children. Calls must happen in order: setActive(true) triggers a layout, onMeasure caches
 * the item size, column count and width, and only then can draw and focusSearch use them. The
 * selected column and row live in FocusGroup's shared maps under focusGroupId. With
 * isHighlightRow, a larger tile spanning highlightSpan columns and rows leads the grid.
 */
package app.binding

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.View.FOCUS_DOWN
import android.view.View.FOCUS_LEFT
import android.view.View.FOCUS_RIGHT
import android.view.View.FOCUS_UP
import android.view.ViewGroup
import app.extensions.getColor
import app.spinner.FadingRingBackground
import theme.ButtonColors
import kotlin.math.ceil
import kotlin.math.floor
import tv.accedo.one.core.model.components.Gutter
import tv.accedo.one.core.model.components.RelativeSizes
import tv.accedo.one.core.model.components.SizeEnum
import tv.accedo.one.core.model.components.defaultValues
import tv.accedo.one.core.model.components.template.ItemTemplateRule
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils

internal class GridRenderer(
    private val viewGroup: ViewGroup,
    private val focusGroupId: Int,
    private val relativeSizes: RelativeSizes,
    private val itemTemplates: List<ItemTemplateRule>,
    private val weightSum: HashMap<SizeEnum, Float>,
    gutter: Gutter,
    private val respectItemWeight: Boolean,
    private val centerItems: Boolean,
    private val isHighlightRow: Boolean,
    pageProperties: Map<String, Any?>,
    containerProperties: Map<String, Any?>
) {

    /**
     * Cached by onMeasure while active and null until then, which makes draw return early and
     * focusSearch defer to the default search.
     */
    private var measuredWidth: Int? = null
    private var columnCount: Int? = null
    private var itemSize: Pair<Float, Float>? = null
    private var active: Boolean = false

    /**
     * Serves both as the side length, in items, of the leading highlight tile and as the number of
     * rows drawn; it is 1 when there is no highlight row, giving a single row.
     */
    private val highlightSpan = if (isHighlightRow) {
        ViewFactoryUtils.calculateHighlightSpan(viewGroup.context, itemTemplates, weightSum)
    } else {
        1
    }

    private val ruleProperties = itemTemplates.firstOrNull()?.properties ?: emptyMap()

    private val highlightPaint = Paint().apply { color = viewGroup.getColor(ButtonColors.highlight) }
    private val highlightDrawable = FadingRingBackground(
        viewGroup,
        pageProperties,
        containerProperties,
        ruleProperties,
        defaultValues.applyCornerRadius,
        true
    )
    private val gutterSize = ViewFactoryUtils.gutterToPixels(gutter, viewGroup.context)
    private var cornerRadius =
        ViewFactoryUtils.getCornerRadius(
            viewGroup.context,
            containerProperties,
            ruleProperties,
            defaultValues.applyCornerRadius
        ).toFloat()

    fun calcSpec(parentWidth: Int, itemTemplate: ItemTemplateRule): Pair<Float, Float> {
        val context = viewGroup.context
        val colCount = ViewFactoryUtils.resolveWeight(context, weightSum)
        // Parses a W:H ratio string, so "4:3" gives 1.333; any lookup or parse failure, such as a
        // missing colon, falls back to 16:9.
        val itemAspectRatio = try {
            val aspectRatio = ViewFactoryUtils.resolveAspectRatio(
                context,
                itemTemplate.itemTemplate.aspectRatios
            )
            val parts = aspectRatio.split(":")
            parts[0].toFloat() / parts[1].toFloat()
        } catch (e: Exception) {
            1.7777778f
        }

        // With respectItemWeight, the template's weight scales the full width and gutters are not
        // subtracted. Otherwise the gutters between colCount items are removed first, e.g. 1000 px
        // wide, 4 columns and a 20 px gutter give (1000 - 60) / 4 = 235.
        val width: Float = (when (respectItemWeight) {
            true -> {
                val widths = ViewFactoryUtils.resolveWeight(
                    context,
                    itemTemplate.templateWeights
                )
                parentWidth * widths
            }
            false -> {
                parentWidth - ((colCount - 1) * gutterSize)
            }
        }) / colCount

        // Height follows the ratio: a width of 235 at 16:9 gives 132.19, floored to 132 like the
        // width.
        val height: Float = width / itemAspectRatio
        val finalWidth = floor(width)
        val finalHeight = floor(height)
        return Pair(finalWidth, finalHeight)
    }

    fun draw(canvas: Canvas) {
        val measureWidth = measuredWidth ?: return
        val col = columnCount ?: return
        val spec = itemSize ?: return

        // Below, offsetH shifts the grid by half the difference between its full width and the
        // measured width, splitting any overflow from the rounded-up column count between both
        // edges.
        if (!active) return

        // Center the grid in horizontal
        val offsetH = if (centerItems) {
            -(((col * spec.first + (col - 1) * gutterSize - measureWidth) / 2).toInt())
        } else {
            0
        }

        if (isHighlightRow) {
            // Highlight the row of grid
            val left = viewGroup.paddingStart.toFloat()
            val top = viewGroup.paddingTop.toFloat()
            // The tile covers highlightSpan items and the gutters between them in both directions:
            // a span of 2 with 200 x 112 items and a 20 px gutter gives 420 x 244.
            val width = spec.first * highlightSpan + gutterSize * (highlightSpan - 1)
            val height = spec.second * highlightSpan + gutterSize * (highlightSpan - 1)

            val right = left + width
            val bottom = top + height

            canvas.drawRoundRect(
                left,
                top,
                right,
                bottom,
                cornerRadius,
                cornerRadius,
                highlightPaint
            )

            // The focus ring is drawn on the tile only while the group has focus and the selection
            // is in one of the tile's columns.
            if (viewGroup.hasFocus() && getSelectedColumn() < highlightSpan) {
                highlightDrawable.setBounds(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
                highlightDrawable.draw(canvas)
            }
        }

        // Normal tiles start after the highlight tile's columns, so none is drawn beneath it.
        val columnStart = when (isHighlightRow) {
            true -> highlightSpan
            false -> 0
        }

        for (r in 0 until highlightSpan) {
            for (c in columnStart until col) {
                // Center the grid in horizontal
                val x = c * (spec.first + gutterSize) + offsetH
                val y = r * (spec.second + gutterSize)

                // Current item bounds
                val left = x + viewGroup.paddingStart
                val top = y + viewGroup.paddingTop
                val right = spec.first + x + viewGroup.paddingStart
                val bottom = spec.second + y + viewGroup.paddingTop

                // Highlight current item
                canvas.drawRoundRect(
                    left,
                    top,
                    right,
                    bottom,
                    cornerRadius,
                    cornerRadius,
                    highlightPaint
                )

                if (viewGroup.hasFocus() && c == getSelectedColumn() && r == getSelectedRow()) {
                    highlightDrawable.setBounds(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
                    highlightDrawable.draw(canvas)
                }

            }
        }
    }

    fun focusSearch(
        direction: Int,
        superCall: () -> View?
    ): View? {
        // Before the first active measure there is no column count, so navigation is left to the
        // default search.
        val col = columnCount ?: return superCall.invoke()

        // The move is handled here only if the renderer is active and the move stays inside the
        // grid. That rules out up from row 0, down past the last row, left from column 0 or from
        // inside the highlight tile, and right from the last column. Vertical moves inside the
        // highlight tile are also passed on.
        if (active &&
            (!isHighlightRow || getSelectedColumn() >= highlightSpan || (direction != FOCUS_UP && direction != FOCUS_DOWN)) &&
            !(direction == FOCUS_UP && getSelectedRow() == 0) &&
            !(direction == FOCUS_DOWN && getSelectedRow() >= (highlightSpan - 1)) &&
            !(direction == FOCUS_LEFT && getSelectedColumn() < highlightSpan) &&
            !(direction == FOCUS_RIGHT && getSelectedColumn() >= (col - 1))
        ) {
            // Moving right from anywhere in the highlight tile jumps to the first normal column,
            // highlightSpan.
            if (isHighlightRow && direction == FOCUS_RIGHT && getSelectedColumn() < highlightSpan) {
                setSelectedColumn(highlightSpan)
            } else {
                when (direction) {
                    FOCUS_LEFT -> setSelectedColumn(getSelectedColumn() - 1)
                    FOCUS_RIGHT -> setSelectedColumn(getSelectedColumn() + 1)
                    FOCUS_UP -> setSelectedRow(getSelectedRow() - 1)
                    FOCUS_DOWN -> setSelectedRow(getSelectedRow() + 1)
                }
            }
            viewGroup.invalidate()
            // Returning the group itself keeps focus on it, and invalidate redraws the ring at the
            // new position.
            return viewGroup
        }

        return superCall.invoke()
    }

    fun getSelectedColumn(): Int {
        return FocusGroup.lastColumns[focusGroupId] ?: 0
    }

    fun getSelectedRow(): Int {
        return when (isHighlightRow) {
            true -> FocusGroup.lastRows[focusGroupId] ?: 0
            false -> 0
        }
    }

    fun getGutterSize() = gutterSize

    fun getItemSize() = itemSize

    fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
        superCall: (Int, Int) -> Unit
    ) {
        val currentTemplate = itemTemplates.firstOrNull()

        val measureSpec = if (active && currentTemplate != null) {
            val usableWidth = View.MeasureSpec.getSize(widthMeasureSpec)
            val usableWidthWithPadding = usableWidth - viewGroup.paddingStart - viewGroup.paddingEnd
            val itemSpec = calcSpec(usableWidthWithPadding, currentTemplate)
            // Rounds up so a partly visible column at the edge is still drawn: 1000 / (235 + 20) =
            // 3.92 gives 4.
            val currentColumnCount = ceil(usableWidthWithPadding / (itemSpec.first + gutterSize)).toInt()
            // Height covers highlightSpan rows and the gutters between them. Width and height are
            // then passed as EXACTLY, so the placeholder fixes the view's size.
            val currentHeight = itemSpec.second.toInt() * highlightSpan + (highlightSpan - 1) * gutterSize

            //Pass the pre-calculated params to draw().
            measuredWidth = usableWidthWithPadding
            itemSize = itemSpec
            columnCount = currentColumnCount

            Pair(
                View.MeasureSpec.makeMeasureSpec(usableWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(
                    currentHeight + viewGroup.paddingTop + viewGroup.paddingBottom,
                    View.MeasureSpec.EXACTLY
                )
            )
        } else {
            Pair(widthMeasureSpec, heightMeasureSpec)
        }
        superCall.invoke(measureSpec.first, measureSpec.second)
    }

    fun setActive(value: Boolean) {
        if (active == value) {
            return
        }

        active = value
        viewGroup.isFocusable = active

        // On deactivation, the layout height goes back to the configured relative height in
        // pixels.
        if (!active) {
            viewGroup.layoutParams.height = ViewFactoryUtils.toPixels(relativeSizes.height)
        }

        viewGroup.requestLayout()
        viewGroup.invalidate()
    }

    fun setSelectedColumn(value: Int) {
        FocusGroup.lastColumns[focusGroupId] = value
    }

    fun setSelectedRow(value: Int) {
        if (!isHighlightRow) return
        FocusGroup.lastRows[focusGroupId] = value
    }
}
