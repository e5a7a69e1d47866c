/*
 * Hilt-style base for the downloads screen. It lazily creates one FragmentComponentManager per
 * instance, takes the generated component from it, and casts that component to
 * DownloadsFragmentInjector to fill the concrete DownloadsFragment's fields. Both onAttach
 * overloads build a context wrapper tied to this fragment and then inject, and the injected flag
 * limits that to one injection. getContext hands out that same cached wrapper, while each layout
 * inflater gets a fresh wrapper of its own. View-model lookups go through the component's factory
 * before the inherited one.
 */
package downloads;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import base.BaseFragment;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

import tv.accedo.one.app.downloads.DownloadsFragment;


/**
 * Fragment base that injects {@link DownloadsFragment} through the generated component when it is
 * attached.
 */
public abstract class InjectingDownloadsFragment extends BaseFragment implements GeneratedComponentManager<Object> {
    /**
     * Stays null until the first componentManager call. It is volatile so that a manager built
     * under the lock by one thread is seen fully constructed by readers that skip the lock.
     */
    public volatile FragmentComponentManager componentManagerInstance;
    /**
     * Only componentManager synchronizes on this object, and it is final so every thread locks the
     * same monitor.
     */
    public final Object lock = new Object();
    /**
     * Not volatile because the attach callbacks run on the main thread, so one check is enough.
     */
    public boolean injected = false;
    /**
     * Null until initializeComponentContext first runs and never cleared in this class, so
     * onAttach can compare a later host against it.
     */
    public ContextWrapper contextWrapper;
    /**
     * False until the wrapper is first built; when it is true, getContext skips its early null
     * return.
     */
    public boolean hasBaseContext;

    /**
     * Injects this fragment through the generated component, at most once.
     */
    public void inject() {
        if (!injected) {
            // The flag is raised before the call below, so an injection that throws is not retried
            // on a later attach.
            injected = true;
            ((DownloadsFragmentInjector) generatedComponent()).inject(UnsafeCasts.<DownloadsFragment>unsafeCast(this));
        }
    }

    /**
     * Wraps the host context once; later calls keep the first wrapper, even after a new attach.
     */
    private void initializeComponentContext() {
        if (contextWrapper == null) {
            // This uses super.getContext, the host's plain context, because this class's
            // getContext would call back into this method.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Remembered so getContext returns the wrapper even when super.getContext is null
            // after detach.
            hasBaseContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public final FragmentComponentManager componentManager() {
        // Volatile read without the lock on the fast path; the lock is taken only while the field
        // is still null.
        if (componentManagerInstance == null) {
            synchronized (lock) {
                if (componentManagerInstance == null) {
                    // So createComponentManager runs at most once per instance: a thread that
                    // loses the race sees the stored manager at the second null check.
                    componentManagerInstance = createComponentManager();
                }
            }
        }
        return componentManagerInstance;
    }

    /**
     * Called only from componentManager, under the lock; it is public and not final, so a subclass
     * can supply another manager.
     */
    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        // The first call here is what creates the manager, through componentManager.
        return componentManager().generatedComponent();
    }

    @Override
    public void onAttach(Activity activity) {
        // On the first attach contextWrapper is still null, so the check below passes; on a later
        // attach it compares, by identity, the activity found inside the stored wrapper with the
        // new one.
        super.onAttach(activity);
        // Checked only after super.onAttach; the message appears when a retained fragment is
        // attached to another activity.
        Preconditions.checkState(
                contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        // Runs before inject so a wrapped context is available to the injected members.
        initializeComponentContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        // In AndroidX the Context overload's super call can itself invoke onAttach(Activity), so
        // the wrapper and the injection may already be done when the lines below run.
        super.onAttach(context);
        // This overload can run too, and the injected flag makes the second inject do nothing.
        initializeComponentContext();
        inject();
    }

    @Override
    public Context getContext() {
        // With neither a live nor a recorded base context there is nothing to wrap, so null is
        // returned.
        if (super.getContext() == null && !hasBaseContext) {
            return null;
        }
        // Builds the wrapper here when getContext is asked before onAttach has done so.
        initializeComponentContext();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // Unlike getContext, this makes a new wrapper on every call, and it wraps the inflater
        // passed in rather than the cached contextWrapper.
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning the inflater makes views inflated by this fragment resolve against its
        // component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    /**
     * The inherited factory is fetched on each call and only passed along as the fallback.
     */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The component's factory is tried first, with the default one as fallback.
        return DefaultViewModelFactories.getFragmentFactory(this,
                super.getDefaultViewModelProviderFactory());
    }
}
