/*
 * Shows the IAP success dialog in the given activity when the validation service broadcasts
 * success, listening only while the activity is resumed. On construction it adds itself as a
 * lifecycle observer, then registers with LocalBroadcastManager on resume and unregisters on
 * pause.
 */
package tv.accedo.one.app.iap

import actions.ButtonActions.ActionListener
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.iap.IapDialogFragment

class IAPValidationServiceBroadcastReceiver(private val activity: AppCompatActivity, private val userAlreadySubscribed: Boolean) : BroadcastReceiver(), LifecycleObserver {

    init {
        activity.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // A success broadcast sent while the activity is paused is missed, because local
        // broadcasts are not queued for unregistered receivers.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The state name doubles as the fragment tag.
        // Its button's action (the config's success button) runs through the activity, then it closes.
        IapDialogFragment().updateState(State.SUCCESS, userAlreadySubscribed).apply { setOnActionListener { action -> action?.let { ActionListener.handleAction(activity as? ActionListener, it) }; dismiss() } }
            .show(activity.supportFragmentManager, State.SUCCESS.name)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(this, IntentFilter(BROADCAST_VALIDATION_SUCCESSFUL))
    }
}
