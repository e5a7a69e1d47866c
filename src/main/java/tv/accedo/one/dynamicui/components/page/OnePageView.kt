/*
 * Builds a page from a PageResponse as a set of child views, binds data into them, and only
 * populates children once they scroll into the viewport. setPage adds one view for the
 * device-specific page template and one for each container that has a template, tagging each view
 * with its component. setBindingContext then gives every bindable child a merged context,
 * refreshes it, sets ready and starts population. Population requests are debounced through one
 * shared runnable and come from scroll-state changes, layout passes and binding. While the window
 * is visible, the view also observes the shared DefaultBindingElement live data and re-binds its
 * children on each update.
 */
package tv.accedo.one.dynamicui.components.page

import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import tv.accedo.one.dynamicui.components.page.ScrollableLayout.Companion.SCROLL_STATE_DRAGGING
import tv.accedo.one.dynamicui.components.page.ScrollableLayout.Companion.SCROLL_STATE_IDLE
import container.PageContainer
import app.extensions.ViewUtils
import actions.ButtonActions
import app.factory.ViewTags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui.style.findLifecycleOwner
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.ContainerBindable
import tv.accedo.one.core.model.components.complex.ContainerComponent
import tv.accedo.one.core.model.components.complex.PageResponse

open class OnePageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : PageContainer(context, attrs, defStyleAttr, defStyleRes), Observer<BindingContext>,
    ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Stays false until setBindingContext has run, so requestPopulate does nothing and no child is
     * populated before it has a binding context.
     */
    private var ready = false

    /**
     * Children already tagged POPULATED are skipped. A child in the viewport is tagged even if it
     * is not ActionBindable, so it is also skipped later. Children outside the viewport stay
     * untagged and are checked again on the next run.
     */
    private val populateRunnable = Runnable {
        for (child in children) {
            if (child.getTag(ViewTags.POPULATED) == true) continue

            if (isInViewport(child)) {
                (child as? ButtonActions.ActionBindable)?.populate()
                child.setTag(ViewTags.POPULATED, true)
            }
        }
    }

    /**
     * onChanged adds to this context, while setBindingContext replaces it.
     */
    private var bindingContext: BindingContext = DefaultBindingElement

    init {
        clipChildren = false
        clipToPadding = false

        // Schedule populating children when the scroll state changes
        onScrollStateChanged = { newState ->
            cancelPopulate()

            if (ViewUtils.isRightToLeft(context)) {
                // In right-to-left layouts only the idle state schedules population. Left-to-right
                // layouts also schedule when dragging starts.
                if (newState == SCROLL_STATE_IDLE) {
                    requestPopulate(true)
                }
            } else {
                if (newState == SCROLL_STATE_IDLE || newState == SCROLL_STATE_DRAGGING) {
                    requestPopulate(true)
                }
            }
        }
    }

    /**
     * Returns true only if a population run was still pending and has been removed.
     */
    fun cancelPopulate() : Boolean {
        return this.removeCallbacks(populateRunnable)
    }

    /**
     * Any pending run is removed before a new one is posted. For example, three layout passes 100
     * ms apart give a single run 250 ms after the last one.
     */
    fun requestPopulate(allowDelay: Boolean = false) {
        if (!ready) return

        cancelPopulate()

        if (allowDelay) {
            this.postDelayed(populateRunnable, 250L)
        } else {
            this.post(populateRunnable)
        }
    }

    suspend fun setPage(
        pageResponse: PageResponse,
        oneViewFactory: ButtonActions,
        actionListener: ButtonActions.ActionListener?): OnePageView {

        // The old children, and their POPULATED tags, are discarded, so every new view starts out
        // unpopulated.
        removeAllViews()
        scrollTo(0, 0)

        val deviceType = ViewUtils.deviceType(context)
        // The page template is chosen by device type (mobile, tablet or tv); with no match only
        // containers are added, and they get empty page attributes.
        val page = pageResponse.pageComponent.pageTemplates.template[deviceType]

        if (page != null) {
            val pageView = oneViewFactory.createView(
                context = context,
                component = page.component,
                template = null,
                actionListener = actionListener,
                pageTemplateAttributes = page.properties)

            // The bind methods read this tag and wrap it in a ContainerBindable only when it is a
            // ContainerComponent.
            pageView.setTag(ViewTags.CONTAINER_COMPONENT, page.component)

            addView(pageView)
        }

        for (containerCollection in pageResponse.pageComponent.containerCollections) {
            for (container in containerCollection.containers) {
                // A container with no template gets no view.
                val containerTemplate = container.containerTemplate ?: continue

                val view = oneViewFactory.createView(
                    context = context,
                    component = containerTemplate.component,
                    template = container.emptyFeedTemplate,
                    actionListener = actionListener,
                    pageTemplateAttributes = page?.properties ?: emptyMap(),
                    containerTemplateAttributes = containerTemplate.properties,
                    rawComponent = container)
                view.setTag(ViewTags.CONTAINER_COMPONENT, container)

                addView(view)

                // Suspend briefly between adding containers
                delay(10L)
            }
        }

        return this
    }

    override fun onChanged(globalContext: BindingContext) {
        // The new context is merged into the current one rather than replacing it.
        bindingContext += globalContext

        // If no lifecycle owner is found, the merged context is kept but the children are not
        // re-bound until a later call.
        findLifecycleOwner()?.launch(Dispatchers.Main) {
            for (child in children) {
                // Each child's context is built in this order: the page context, then its
                // container component, then its own BINDING_CONTEXT tag.
                val componentBindable = (child.getTag(ViewTags.CONTAINER_COMPONENT) as? ContainerComponent)?.let {
                    ContainerBindable(it)
                }
                val containerContext = child.getTag(ViewTags.BINDING_CONTEXT) as? BindingContext

                (child as? ButtonActions.ActionBindable)?.setBindingContext(bindingContext + componentBindable + containerContext)
            }

            // Every child has its context set before any child is refreshed.
            for (child in children) {
                (child as? ButtonActions.ActionBindable)?.refresh()
            }
        }
    }

    suspend fun setBindingContext(bindingContext: BindingContext) {
        this.bindingContext = bindingContext

        for (child in children) {
            val componentBindable = (child.getTag(ViewTags.CONTAINER_COMPONENT) as? ContainerComponent)?.let {
                ContainerBindable(it)
            }
            val containerContext = child.getTag(ViewTags.BINDING_CONTEXT) as? BindingContext

            (child as? ButtonActions.ActionBindable)?.setBindingContext(bindingContext + componentBindable + containerContext)
        }

        for (child in children) {
            (child as? ButtonActions.ActionBindable)?.refresh()
        }

        // ready is set only after the binding and refresh loops, so the first population run is
        // posted with no delay and sees bound children.
        ready = true
        requestPopulate()
    }

    override fun onGlobalLayout() {
        // Each layout pass reschedules population with a delay, so children that are added or
        // moved into view get populated once layout settles.
        requestPopulate(allowDelay = true)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        // Both the live-data observer and the layout listener are tied to window visibility and
        // are removed when the window is hidden. The observer is registered only if a view tree
        // lifecycle owner exists.
        if (visibility == VISIBLE) {
            findViewTreeLifecycleOwner()?.let {
                DefaultBindingElement.liveData.observe(it, this)
            }

            viewTreeObserver.addOnGlobalLayoutListener(this)
        } else {
            DefaultBindingElement.liveData.removeObserver(this)

            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    companion object
}
