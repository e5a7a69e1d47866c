/*
 * Shows a tinted progress spinner, centred in a full-width row 200 dp tall. When populated, it
 * asks the bound OneGridView to load the feed at the stored position, and a later binding context
 * repeats that load only after populate has run once.
 */
package app.gridview.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import theme.ButtonColors
import actions.ButtonActions.ActionBindable
import tv.accedo.one.core.databinding.BindingContext
import app.extensions.ProgressBarUtils.applyLoadingSpinnerTint
import app.extensions.dpToPx
import app.extensions.getColor

internal class LoadingRowView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ActionBindable {

    private val progressBar = ProgressBar(context).apply {
        applyLoadingSpinnerTint(getColor(ButtonColors.spinner))
    }

    /**
     * Grid that receives the load request; while null, populate only records the request.
     */
    private var populated: OneGridView? = null
    /**
     * Set by the first populate call, so setBindingContext re-triggers the load only after that.
     */
    private var populateRequested = false
    private var position = 1

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, context.dpToPx(200))
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        })
    }

    /**
     * Must run before populate for loadFeed to reach a grid.
     */
    fun bind(oneGridView: OneGridView, position: Int) {
        this.populated = oneGridView
        this.position = position
    }

    override suspend fun setBindingContext(bindingContext: BindingContext) {
        if (populateRequested) {
            populate()
        }
    }

    override fun refresh() {

    }

    override fun populate() {
        populateRequested = true
        populated?.loadFeed(position)
    }
}
