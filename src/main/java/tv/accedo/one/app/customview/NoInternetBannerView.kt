/*
 * Shows a translated network-connection error banner while the view is enabled and offline, and
 * hides it in every other case. Values from the application's readyState LiveData are cast to
 * Boolean and treated as the connected flag. They are observed only while the view is attached and
 * a view-tree lifecycle owner exists. Changes to the enabled state or the overlay flag re-read the
 * current connection directly.
 */
package tv.accedo.one.app.customview

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import app.extensions.isNetworkConnected
import tv.accedo.one.app.OneApplication
import tv.accedo.one.core.databinding.DefaultBindingElement

class NoInternetBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStylesRes: Int = 0
) : BannerView(context, attrs, defStyleAttr, defStylesRes), Observer<Any?> {
    var shouldShowOverlay: Boolean = true
        /**
         * Allows to indicate whether overlay should be shown as background of the banner.
         */
        set(value) {
            field = value
            // Re-evaluates at once, so a new overlay setting takes effect while the banner is
            // showing.
            updateBannerVisibility(context.isNetworkConnected())
        }

    override fun onChanged(value: Any?) {
        // The cast assumes readyState only ever carries Booleans; any other value or null throws
        // here.
        updateBannerVisibility(value as Boolean)
    }

    fun updateBannerVisibility(isConnected: Boolean) {
        // A disabled view stays hidden even when offline.
        if (isEnabled && !isConnected) {
            val message =
                DefaultBindingElement.translate("error.networkConnection.message")
            showException(message, shouldShowOverlay)
        } else {
            hide()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findViewTreeLifecycleOwner()?.let {
            OneApplication.readyState.observe(it, this)
        }
    }

    override fun onDetachedFromWindow() {
        OneApplication.readyState.removeObserver(this)
        super.onDetachedFromWindow()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        updateBannerVisibility(context.isNetworkConnected())
    }
}
