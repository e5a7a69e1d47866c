/*
 * Wraps one child view, built from an item template's component, in a ConstraintLayout that pins
 * it to the top and both sides and derives its height from the template's aspect ratio. On each
 * bind it folds any stored playback progress for the bound item into the item's video data and
 * makes sure a container element exists. It then hands that adjusted context to its own binder and
 * to the child. Focus changes go to an overlay that is drawn after the children, and refresh
 * forwards to the child with optional debug logging.
 */
package app.dynamicui.aspectstack

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.binding.BindingDelegate
import tk.ElementFactory
import tk.KeyPathException
import app.debug.DebugFlags
import actions.ButtonActions
import actions.ButtonActions.ActionBindable
import actions.ButtonActions.ActionListener
import app.extensions.BindingLookups.deepMerge
import app.extensions.findDescendantOfType
import app.extensions.lookUp
import app.extensions.BindingLookups.mergeDictionaryElement
import logging.Logger
import app.spinner.FadingRingBackground
import app.userdata.UserDataStore
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.model.components.defaultValues
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.components.template.ItemTemplateRule
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils

class ItemTemplateView(
    context: Context,
    private val oneTemplate: ItemTemplateRule,
    private val emptyFeedTemplate: ContainerTemplate?,
    private val userDataStore: UserDataStore,
    viewFactory: ButtonActions,
    actionListener: ActionListener,
    pageProperties: Map<String, Any>,
    private val containerProperties: Map<String, Any>,
) :
    ConstraintLayout(context), ActionBindable {

    /**
     * The child is built on first access to childView, which happens in init. The template's own
     * properties are passed last, after the page and container properties.
     */
    private val childViewLazy =
        lazy {
            viewFactory.createView(
                context,
                oneTemplate.itemTemplate.component,
                emptyFeedTemplate,
                actionListener,
                pageProperties,
                containerProperties,
                oneTemplate.properties,
            )
        }
    private val childView by childViewLazy
    private val templateBinder = BindingDelegate(this, oneTemplate)
    private val cornerRadiusDrawer = FadingRingBackground(this, pageProperties, containerProperties, oneTemplate.properties, applyCornerRadius = defaultValues.applyCornerRadius)

    init {
        id = View.generateViewId()
        tag = oneTemplate.id
        // Height wraps the child, and the child has no bottom constraint. Its height comes from
        // its constrained width through the ratio set below, so a 16:9 ratio on a 320 px wide item
        // gives 180 px.
        layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        childView.id = View.generateViewId()
        addView(childView)
        val constraintSet = ConstraintSet()
        constraintSet.connect(childView.id, ConstraintSet.START, this.id, ConstraintSet.START)
        constraintSet.connect(childView.id, ConstraintSet.END, this.id, ConstraintSet.END)
        constraintSet.connect(childView.id, ConstraintSet.TOP, this.id, ConstraintSet.TOP)
        constraintSet.setDimensionRatio(
            childView.id,
            ViewFactoryUtils.aspectRatio(context, oneTemplate.itemTemplate.aspectRatios),
        )
        constraintSet.applyTo(this)
    }

    override fun refresh() {
        templateBinder.updateVisibility()
        (childView as? ActionBindable)?.refresh()
        // When the flag is on, this logs the template id plus the tag and text of the text and
        // button views found below this view, joined like "itemTemplateId: hero | title: Movie |
        // cta: Play". Views that are not found are left out.
        if (DebugFlags.itemTemplateLogs) {
            val buttonView = findDescendantOfType(OneButtonView::class.java)
            val textView = findDescendantOfType(OneTextView::class.java)
            val logParts = mutableListOf<String>()
            logParts.add("itemTemplateId: ${oneTemplate.itemTemplate.id}")
            if (textView != null) {
                logParts.add("${textView.tag}: ${textView.text}")
            }
            if (buttonView != null) {
                logParts.add("${buttonView.tag}: ${buttonView.text}")
            }
            Logger.log(logParts.joinToString(" | "))
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        cornerRadiusDrawer.draw(canvas)
    }

    override suspend fun setBindingContext(bindingContext: BindingContext) {
        var configuredContext = bindingContext

        // Merge the stored playback progress into item/video
        val itemId = lookUp("item.id", bindingContext) as? String ?: ""
        val playbackProgress = userDataStore.getPlaybackProgress(itemId)
        // Progress is merged only when the store has an entry. The bound item must then be a
        // ContentItem, otherwise a KeyPathException ends the bind before either binder gets a
        // context.
        if (playbackProgress != null) {
            val item = lookUp("item", configuredContext) as? ContentItem
                ?: throw KeyPathException("KeyPath lookup for path 'item' has failed.")
            // Edits go to a new ContentItem built from item. The video entry is replaced only when
            // it already is a map, so an item without video data gains no watched section.
            val configuredItem = ContentItem(item)
            (configuredItem["video"] as? Map<String, Any?>)?.let { map ->
                configuredItem["video"] = deepMerge(
                    map, mapOf(
                        "watched" to mapOf(
                            "progress" to mapOf(
                                "percentage" to playbackProgress.percentage,
                                "seconds" to playbackProgress.seconds,
                                "finished" to playbackProgress.finished
                            )
                        )
                    )
                )
            }
            // For stored progress of 40 percent, 600 seconds and not finished,
            // video.watched.progress holds those three values, deep-merged over what the video map
            // already had. The new item is added to the context that both binders receive.
            configuredContext = configuredContext.plusElement(configuredItem)
        }

        // A container element is merged from containerProperties only when the container
        // expression evaluates empty, so a container already present in the context is kept.
        if (configuredContext.evaluate("{{container}}").isEmpty()) {
            configuredContext.mergeDictionaryElement(ElementFactory.create("container", containerProperties))
        }
        templateBinder.setBindingContext(configuredContext)
        (childView as? ActionBindable)?.setBindingContext(configuredContext)
    }

    override fun onFocusChanged(
        gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        cornerRadiusDrawer.fadeVisible(gainFocus)
    }

    override fun unbind() {
        super.unbind()
    }
}
