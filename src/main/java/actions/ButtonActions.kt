/*
 * Maps each component model to an Android view by its runtime type. Layout and data components get
 * this instance passed into their view, so their nested components are built by the same factory.
 * The page, container and item attribute maps travel down that nesting unchanged, and
 * ActionListener carries clicks and feed errors back to the caller. ActionBindable and
 * OneBindingDelegate define the binding, refresh and visibility calls a built view answers to
 * after it is created. The repositories, user data store, analytics and optional download manager
 * are held once and shared by every view this instance builds.
 */
package actions

import android.content.Context
import android.view.View
import app.api.NetworkResult
import app.dynamicui.aspectstack.ItemTemplateView
import app.dynamicui.aspectstack.OneAspectRatioStackView
import app.dynamicui.aspectstack.OneButtonView
import app.dynamicui.aspectstack.OneDownloadButtonView
import app.dynamicui.aspectstack.OneGroupView
import app.dynamicui.aspectstack.OneIconView
import app.dynamicui.aspectstack.OneTextView
import app.dynamicui.aspectstack.ProgressBarView
import app.dynamicui.aspectstack.StackView
import app.gridview.ui.OneGridView
import app.imageview.OneImageContainerView
import app.imageview.OneImageView
import app.repository.ConfigRepository
import app.repository.ContentRepository
import app.userdata.UserDataStore
import multiview.MultiView
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.components.OneComponent
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.model.components.basic.DownloadButtonComponent
import tv.accedo.one.core.model.components.basic.IconComponent
import tv.accedo.one.core.model.components.basic.ImageComponent
import tv.accedo.one.core.model.components.basic.ProgressBarComponent
import tv.accedo.one.core.model.components.basic.TextComponent
import tv.accedo.one.core.model.components.complex.ContainerComponent
import tv.accedo.one.core.model.components.data.GridComponent
import tv.accedo.one.core.model.components.data.MultiViewComponent
import tv.accedo.one.core.model.components.data.SliderComponent
import tv.accedo.one.core.model.components.hasAspectRatio
import tv.accedo.one.core.model.components.isAspectRatioRequired
import tv.accedo.one.core.model.components.layout.GroupComponent
import tv.accedo.one.core.model.components.layout.StackComponent
import tv.accedo.one.core.model.components.template.ContainerTemplate
import tv.accedo.one.core.model.components.template.ItemTemplateRule
import tv.accedo.one.core.plugins.interfaces.DownloadManager
import ui.slider.OneSliderView

/**
 * The view factory of server-driven pages: builds one view per component, passing on the page,
 * container and item-template properties, the empty-feed template and the action listener.
 */
class ButtonActions(
    private val configRepository: ConfigRepository,
    private val contentRepository: ContentRepository,
    private val userDataStore: UserDataStore,
    private val analytics: OneAnalytics,
    private val downloadManager: DownloadManager?,
) {

    /**
     * Never fails for an unmatched component: any type not listed below gets an empty View set to
     * GONE, which takes no layout space. rawComponent is forwarded only to group and stack views,
     * and the defaults leave the container and item maps empty for top-level calls.
     */
    fun createView(
        context: Context,
        component: OneComponent,
        template: ContainerTemplate?,
        actionListener: ActionListener?,
        pageTemplateAttributes: Map<String, Any>,
        containerTemplateAttributes: Map<String, Any> = emptyMap(),
        itemTemplateAttributes: Map<String, Any> = emptyMap(),
        rawComponent: ContainerComponent? = null,
    ): View {
        // A null listener is swapped for the shared no-op object, so the container and data views
        // below always receive a non-null listener.
        val listener = actionListener ?: NoActionListener
        // Branches are tried top to bottom and the first matching type wins, so a type listed
        // earlier takes precedence over any supertype listed later. Grid and slider views get the
        // repository's S3 config and multi-view its general config, fetched again on every call.
        // Item template views receive no item attribute map.
        return when (component) {
            is GroupComponent -> OneGroupView(context, rawComponent, component, template, this, listener,
                pageTemplateAttributes, containerTemplateAttributes, itemTemplateAttributes)
            is StackComponent -> if (component.hasAspectRatio()) {
                // Stacks that declare an aspect ratio get the aspect-ratio stack view, and all
                // others get the plain stack view with the same arguments.
                OneAspectRatioStackView(context, rawComponent, component, template, this, listener,
                    pageTemplateAttributes, containerTemplateAttributes, itemTemplateAttributes)
            } else {
                StackView(context, rawComponent, component, template, this, listener,
                    pageTemplateAttributes, containerTemplateAttributes, itemTemplateAttributes)
            }
            is DownloadButtonComponent -> OneDownloadButtonView(context, component, actionListener, analytics,
                userDataStore, downloadManager)
            is ButtonComponent -> OneButtonView(context, component, actionListener)
            is IconComponent -> OneIconView(context, component)
            is ProgressBarComponent -> ProgressBarView(context, component)
            is ImageComponent -> if (component.isAspectRatioRequired()) {
                // Images that require an aspect ratio get the container view; the bare image view
                // below takes the same three attribute maps.
                OneImageContainerView(context, component, pageTemplateAttributes, containerTemplateAttributes,
                    itemTemplateAttributes)
            } else {
                OneImageView(context, component, pageTemplateAttributes, containerTemplateAttributes,
                    itemTemplateAttributes)
            }
            is TextComponent -> OneTextView(context, component)
            is GridComponent -> OneGridView(context, configRepository.getS3ConfigOrDefault(), component, template,
                contentRepository, this, userDataStore, listener, pageTemplateAttributes,
                containerTemplateAttributes, itemTemplateAttributes)
            is SliderComponent -> OneSliderView(context, configRepository.getS3ConfigOrDefault(), component,
                template, contentRepository, this, userDataStore, listener, pageTemplateAttributes,
                containerTemplateAttributes, itemTemplateAttributes)
            is MultiViewComponent -> MultiView(context, configRepository.getConfigOrDefault(), component, template,
                contentRepository, this, listener, pageTemplateAttributes, containerTemplateAttributes,
                itemTemplateAttributes)
            is ItemTemplateRule -> ItemTemplateView(context, component, template, userDataStore, this, listener,
                pageTemplateAttributes, containerTemplateAttributes)
            else -> View(context).apply { visibility = View.GONE }
        }
    }

    /** The view a slider shows in place of its items when the feed is empty. */
    fun createEmptyFeedView(context: Context): View = View(context)

    /** Receives the actions of buttons and clickable components, and the errors of their feeds. */
    interface ActionListener {
        // Callers may leave out the binding context, and the default binding element is then used;
        // the companion helper below relies on this.
        fun handleAction(oneAction: OneAction, bindingContext: BindingContext = DefaultBindingElement)

        // Has an empty default body, so listeners that do not show feed errors need not override
        // it; the shared no-op listener relies on this.
        fun showError(errorResource: NetworkResult.Error<*>) {}

        companion object {
            /**
             * Helper for views that hold a nullable listener: a null listener silently drops the
             * action, and a present one is called with the default binding context.
             */
            fun handleAction(listener: ActionListener?, oneAction: OneAction) {
                listener?.handleAction(oneAction)
            }
        }
    }

    /**
     * A view built by the factory: bound with a binding context, refreshed once bound (applying
     * the visibility the bind worked out), and populated (feeds loaded) once shown.
     */
    interface ActionBindable {
        /**
         * Every member here has an empty default body, so a view overrides only the stages it
         * takes part in; this one suspends and must be called from a coroutine.
         */
        suspend fun setBindingContext(bindingContext: BindingContext) {}

        fun refresh() {}

        fun populate() {}

        fun unbind() {}

        fun onReset() {}
    }

    /** Works out a component's visibility on bind and applies it on update. */
    interface OneBindingDelegate {
        /**
         * Unlike ActionBindable, neither member has a default body, so every delegate must
         * implement both; the binding step suspends.
         */
        fun updateVisibility()

        suspend fun setBindingContext(bindingContext: BindingContext)
    }

    /**
     * A single stateless instance, used whenever createView gets no listener. handleAction ignores
     * every action, and showError keeps the interface's empty default.
     */
    private object NoActionListener : ActionListener {
        override fun handleAction(oneAction: OneAction, bindingContext: BindingContext) {}
    }
}
