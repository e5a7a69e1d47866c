/*
 * Puts a cast button into the activity's menu through the MenuProvider API and can show a one-time
 * introductory overlay that points at it. bind registers the provider and a lifecycle observer,
 * and the observer's start and stop events attach and detach a session listener; unbind undoes all
 * three, and show and hide just call bind and unbind. When a session starts or resumes, the
 * listener invalidates the options menu, so onCreateMenu inflates the item again and may show the
 * overlay. The overlay anchors to the menu item or, failing that, to a button passed to
 * bindMediaRouteButton.
 */
package app.cast

import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.mediarouter.app.MediaRouteButton
import logging.Logger
import app.ui.extensions.isSplashVisible
import com.farmjournalradio.my.farm.radio.R
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.IntroductoryOverlay
import com.google.android.gms.cast.framework.CastSession
import tv.accedo.one.app.cast.CastViewModel
import tv.accedo.one.core.databinding.DefaultBindingElement

class CastMenuProvider(
    private val activity: ComponentActivity,
    private val castViewModel: CastViewModel
) : MenuProvider {

    /**
     * Set by the last onCreateMenu that found cast available. It is the overlay's first-choice
     * anchor.
     */
    private var castMenuItem: MenuItem? = null
    /**
     * Fallback anchor for the overlay, set only through bindMediaRouteButton.
     */
    private var mediaRouteButton: MediaRouteButton? = null
    /**
     * Once set it is never cleared, so this instance builds at most one overlay.
     */
    private var castOverlay: IntroductoryOverlay? = null

    override fun onCreateMenu(
        menu: Menu,
        menuInflater: MenuInflater
    ) {
        // When cast is unavailable nothing is inflated, and castMenuItem keeps whatever an earlier
        // call stored.
        if (!castViewModel.isCastAvailable) {
            Logger.info("Cast is not enabled, skipping the media route menu item setup.")
            return
        }
        menuInflater.inflate(R.menu.cast_menu, menu)
        val item = CastButtonFactory.setUpMediaRouteButton(
            castViewModel.application,
            menu,
            R.id.actionCast
        )

        // Align the cast button to the end of the toolbar
        item.actionView?.let { actionView ->
            if (actionView.isAttachedToWindow) {
                (actionView.parent as? View)?.let { parent ->
                    val lp = parent.layoutParams
                    // Only a parent laid out inside a Toolbar gets the gravity; other layout
                    // params are left untouched. Assigning the params back makes the parent apply
                    // the change.
                    if (lp is Toolbar.LayoutParams) {
                        lp.gravity = Gravity.CENTER or Gravity.END
                        parent.layoutParams = lp
                    }
                }
            } else {
                // Before attachment the parent is not known yet, so the same alignment waits for
                // the first attach.
                actionView.addOnAttachStateChangeListener(
                    object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {
                            // Removing itself first makes the alignment run once rather than on
                            // every later reattach.
                            actionView.removeOnAttachStateChangeListener(this)
                            (v.parent as? View)?.let { parent ->
                                val lp = parent.layoutParams
                                if (lp is Toolbar.LayoutParams) {
                                    lp.gravity = Gravity.CENTER or Gravity.END
                                    parent.layoutParams = lp
                                }
                            }
                        }

                        override fun onViewDetachedFromWindow(v: View) {}
                    }
                )
            }
        }

        castMenuItem = item

        // The overlay is attempted only when the view model reports an active session, and
        // showCastOverlay applies its own further checks.
        if (castViewModel.isCastSessionActive()) {
            showCastOverlay()
        }
    }

    /**
     * Returning false leaves every selection unhandled here, so other providers or the activity
     * can process it.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    fun unbind() {
        // Removing the observer does not deliver ON_STOP, so the session listener is removed
        // explicitly on the next line.
        activity.lifecycle.removeObserver(lifecycleObserver)
        castViewModel.sessionManager()?.removeSessionManagerListener(sessionListener, CastSession::class.java)
        activity.removeMenuProvider(this)
    }

    fun bindMediaRouteButton(button: MediaRouteButton) {
        mediaRouteButton = button

        // Register the button with the Cast framework
        CastButtonFactory.setUpMediaRouteButton(activity, button)
    }

    /** Shows the cast button in the activity's menu. */
    fun show() = bind()

    /** Takes the cast button out of the activity's menu. */
    fun hide() = unbind()

    fun bind() {
        // Unbinding first keeps repeated bind calls from registering the provider, observer or
        // listener twice.
        unbind()
        activity.addMenuProvider(this)
        // If the activity is already started, adding the observer delivers ON_START at once, which
        // registers the session listener.
        activity.lifecycle.addObserver(lifecycleObserver)
    }


    /**
     * Each guard returns silently. For example, with the menu item hidden and the media route
     * button gone, nothing is built.
     */
    fun showCastOverlay() {
        // Skip while the splash screen is visible.
        if (activity.isSplashVisible) {
            return
        }

        if (!castViewModel.isCastAvailable) {
            return
        }

        if (!castViewModel.isCastReady()) {
            return
        }

        if (castOverlay != null) {
            // An overlay was already shown.
            return
        }
        // Anchor the overlay to the visible menu item, else to the media route button.
        val menuItem = castMenuItem
        val mediaRouteButton = mediaRouteButton
        val overlay = if (menuItem?.isVisible == true) {
            IntroductoryOverlay.Builder(
                activity,
                menuItem
            )
        } else if (mediaRouteButton?.visibility == View.VISIBLE) {
            IntroductoryOverlay.Builder(
                activity,
                mediaRouteButton
            )
        } else {
            return
        }
        // The overlay title comes from the cast.message.overlay binding
        overlay.setTitleText(DefaultBindingElement.translate("cast.message.overlay"))
            .setOverlayColor(R.color.imageOverlayBackground)
            .setSingleTime()
            .build().apply {
                // The overlay is shown first. The theme is then applied and the instance stored,
                // which blocks every later call.
                show()
            }
            .also { castMessageOverlay ->
                castMessageOverlay.applyCastOverlayTheme()
                castOverlay = castMessageOverlay
            }
    }

    /**
     * Only start and resume are handled. The other callbacks use the empty defaults from
     * CastSessionCallback.
     */
    private val sessionListener = object : CastSessionCallback {
        override fun onSessionStarted(session: CastSession, sessionId: String) {
            activity.invalidateOptionsMenu()
        }

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
            activity.invalidateOptionsMenu()
        }
    }

    /**
     * Ties the session listener to the activity's started period: it is registered at ON_START and
     * removed at ON_STOP, and other events are ignored.
     */
    private val lifecycleObserver = LifecycleEventObserver { source: LifecycleOwner, event: Lifecycle.Event ->
        when (event) {
            Lifecycle.Event.ON_START -> {
                castViewModel.sessionManager()?.addSessionManagerListener(sessionListener, CastSession::class.java)
            }
            Lifecycle.Event.ON_STOP -> {
                castViewModel.sessionManager()?.removeSessionManagerListener(sessionListener, CastSession::class.java)
            }
            else -> {
            }
        }
    }
}
