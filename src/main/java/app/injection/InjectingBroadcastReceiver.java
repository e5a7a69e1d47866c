package app.injection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import tv.accedo.one.app.FireTvCapabilityRequestReceiver;

/**
 * Broadcast receiver base that injects {@link FireTvCapabilityRequestReceiver} when it receives
 * its first broadcast.
 */
public abstract class InjectingBroadcastReceiver extends BroadcastReceiver {
    public final boolean injectionDisabled = false;
    /**
     * Volatile so the unsynchronized first check sees a write made by another thread under the
     * lock.
     */
    public volatile boolean injected = false;
    public final Object lock = new Object();

    /**
     * Injects the receiver through the application's generated component, at most once.
     *
     * @param context Context in <code>onReceive</code>.
     */
    public void injectOnce(Context context) {
        // Double-checked locking: the outer check skips the lock on every broadcast after the
        // first, and the inner check stops a second injection by a thread that waited on the lock.
        if (!injected) {
            synchronized (lock) {
                if (!injected) {
                    ((FireTvReceiverInjector) BroadcastReceiverComponentManager.generatedComponent(context))
                            .injectReceiver((FireTvCapabilityRequestReceiver) UnsafeCasts.unsafeCast(this));
                    // Set only after injectReceiver returns, so if injection throws, the next
                    // broadcast tries again.
                    injected = true;
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Subclasses that override onReceive must call super first, or their injected fields stay
        // unset.
        injectOnce(context);
    }
}
