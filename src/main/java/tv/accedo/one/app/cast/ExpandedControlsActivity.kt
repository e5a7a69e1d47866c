/*
 * The full-screen Cast controller screen that CastOptionsProvider names as the notification target
 * and expanded controller; it adds a Cast route button to the standard controller menu.
 */
package tv.accedo.one.app.cast

import android.view.Menu
import com.farmjournalradio.my.farm.radio.R
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

class ExpandedControlsActivity : ExpandedControllerActivity() {
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.cast_menu, menu)
        // This must follow inflation, since it looks up the actionCast item in the inflated menu.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.actionCast)

        return true
    }

    // No-op: super is not called
    override fun onWindowFocusChanged(hasFocus: Boolean) { }
}
