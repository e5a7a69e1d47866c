/*
 * Turns the generic button into a download control that follows the download state of the bound
 * item. Binding looks up the item id, fetches that item's LiveData from the download manager and
 * observes it; the observer is attached again on window attach and removed on detach or rebind.
 * Each emitted state rewrites the icon, the tint, the style-dependent label and a click listener
 * that sends the item to DownloadActionBinder, tracking analytics only when a download starts.
 */
package app.dynamicui.aspectstack

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import app.binding.DownloadActionBinder
import app.extensions.getValueByKeyPath
import app.userdata.UserDataStore
import actions.ButtonActions.ActionListener
import theme.ButtonColors
import tv.accedo.one.core.analytics.OneAnalytics
import tv.accedo.one.core.databinding.BindingContext
import tv.accedo.one.core.databinding.DefaultBindingElement
import tv.accedo.one.core.model.components.basic.ButtonComponent
import tv.accedo.one.core.model.components.basic.DownloadButtonComponent
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.plugins.interfaces.DownloadManager

class OneDownloadButtonView(context: Context,
                            private val downloadButtonComponent: DownloadButtonComponent,
                            actionListener: ActionListener?,
                            private val analytics: OneAnalytics,
                            userDataStore: UserDataStore,
                            private val downloadManager: DownloadManager?)
    : OneButtonView(context, downloadButtonComponent, actionListener), Observer<DownloadManager.OneDownload?> {

    private val downloadDelegate: DownloadActionBinder
    /**
     * Stays null when there is no download manager or the binding has no item id.
     */
    private var downloadData: LiveData<DownloadManager.OneDownload?>? = null

    init {
        // Icon colour follows the same three designs as the base tint.
        downloadDelegate = DownloadActionBinder(
            context,
            downloadManager,
            userDataStore,
            actionListener,
            false,
            iconColorRes = when (downloadButtonComponent.design) {
                ButtonComponent.Design.PRIMARY -> ButtonColors.primaryIconColor
                ButtonComponent.Design.SECONDARY -> ButtonColors.secondaryIconColor
                ButtonComponent.Design.PROMO -> ButtonColors.promoIconColor
            }
        )
        iconSize = buttonIconHeight
    }

    override fun isIconOnly(): Boolean {
        // The style alone decides, replacing the base rule about text and sizes; the base class's
        // deferred padding and shape step picks this override up.
        return downloadButtonComponent.style == DownloadButtonComponent.Style.ICON
    }

    override fun refresh() {
        super.refresh()
        // Runs after the base visibility update, so a missing manager or download always leaves
        // the button hidden.
        if (downloadManager == null || downloadData == null) {
            visibility = GONE
        }
    }

    override suspend fun setBindingContext(bindingContext: BindingContext) {
        // Base binding runs first, so bindingContext is set before any state emission reads it;
        // onChanged then overwrites the text the base set.
        super.setBindingContext(bindingContext)

        // Detaches from the previous item's LiveData so its updates no longer change this view.
        downloadData?.removeObserver(this)
        downloadData = bindingContext.resolveValue<String>("item.id")?.let {
            downloadManager?.getDownload(it)
        }
        // With no lifecycle owner yet, observation waits for onAttachedToWindow; observing again
        // with the same owner and observer is ignored by LiveData.
        findViewTreeLifecycleOwner()?.also {
            downloadData?.observe(it, this)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findViewTreeLifecycleOwner()?.also { downloadData?.observe(it, this) }
    }

    override fun onDetachedFromWindow() {
        // Unregisters before detaching so no emission reaches a view that is off screen.
        downloadData?.removeObserver(this)
        super.onDetachedFromWindow()
    }

    /**
     * LiveData delivers the current value as soon as observation becomes active, so this also runs
     * right after binding.
     */
    override fun onChanged(download: DownloadManager.OneDownload?) {
        icon = downloadDelegate.resolveIcon(download)
        iconTint = buttonComponentIconTint
        text = when (downloadButtonComponent.style) {
            DownloadButtonComponent.Style.ICON -> null
            DownloadButtonComponent.Style.ICON_AND_TEXT -> {
                val stringRes = when (download?.state) {
                    // A null state means no download exists yet.
                    null -> "button.download"
                    DownloadManager.DownloadState.QUEUED -> "downloads.state.queued"
                    DownloadManager.DownloadState.INITIALIZING -> "downloads.state.initializing"
                    DownloadManager.DownloadState.DOWNLOADING -> "downloads.state.downloading"
                    DownloadManager.DownloadState.PAUSED -> "downloads.state.paused"
                    DownloadManager.DownloadState.DOWNLOADED -> "downloads.state.downloaded"
                    DownloadManager.DownloadState.EXPIRED -> "button.renewDownload"
                    DownloadManager.DownloadState.FAILED -> "button.restartDownload"
                }
                DefaultBindingElement.translate(stringRes)
            }
        }

        // Without an item in the binding, the earlier click listener stays in place.
        val contentItem = bindingContext.resolveValue<ContentItem>("item") ?: return

        setOnClickListener {
            // Only starting, renewing or restarting a download counts as an add; every state still
            // reaches the delegate.
            if (listOf(null, DownloadManager.DownloadState.EXPIRED, DownloadManager.DownloadState.FAILED)
                    .contains(download?.state)) {
                analytics.track("action.downloadsAdd", bindingContext)
            }
            downloadDelegate.onDownloadAction(contentItem, download)
        }
    }

}
