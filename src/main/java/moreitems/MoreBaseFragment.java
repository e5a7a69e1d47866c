/*
 * Attach-time injection base for the MoreFragment screen. A single FragmentComponentManager is
 * created lazily per fragment, and its component is cast to MoreItemsComponent to fill the
 * concrete MoreFragment's fields. Both onAttach overloads build the cached context wrapper and
 * then inject, and the injected flag allows only one injection. getContext returns the cached
 * wrapper, inflaters get a new wrapper on every call, and view-model lookups try the component's
 * factory before the inherited one.
 */
package moreitems;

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

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import tv.accedo.one.app.more.MoreFragment;
import moreitems.MoreItemsComponent;


/**
 * Fragment base that injects {@link MoreFragment} through the generated component when
 * it is attached.
 */
public abstract class MoreBaseFragment extends base.BaseFragment implements GeneratedComponentManager<Object> {
    /**
     * Read outside the lock in componentManager; because it is volatile, other threads see a
     * manager stored here fully constructed.
     */
    public volatile FragmentComponentManager componentManagerInstance;
    /**
     * Only componentManager synchronizes on this object, and it is final so every thread locks the
     * same monitor.
     */
    public final Object lock = new Object();
    /**
     * The flag is set before injecting, so the fragment is injected only once even though both
     * onAttach overloads can run.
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
            // If the inject call below throws, the flag is already true, so no later attach
            // retries it.
            injected = true;
            ((MoreItemsComponent) generatedComponent()).inject(UnsafeCasts.<MoreFragment>unsafeCast(this));
        }
    }

    /**
     * Built once and kept, so every call to getContext returns the same wrapper.
     */
    private void initializeComponentContext() {
        if (contextWrapper == null) {
            // This uses super.getContext, the host's plain context, because this class's
            // getContext would call back into this method.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Recorded so getContext can still return the wrapper after the fragment is detached.
            hasBaseContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public final FragmentComponentManager componentManager() {
        // Double-checked with a volatile field, so the manager is created only once even across
        // threads.
        if (componentManagerInstance == null) {
            synchronized (lock) {
                if (componentManagerInstance == null) {
                    // So createComponentManager runs at most once per fragment instance.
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
        // On the first attach contextWrapper is null and the check below passes; afterwards it
        // compares, by identity, the activity found in the stored wrapper with the new one.
        super.onAttach(activity);
        // A retained fragment attached again to a different activity fails here instead of keeping
        // a component bound to the old activity.
        Preconditions.checkState(
                contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        // The wrapper must exist before inject, since injection can use getContext.
        initializeComponentContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        // In AndroidX, super.onAttach(Context) can itself call onAttach(Activity), so the two
        // calls below may find the wrapper built and the flag set.
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public Context getContext() {
        // Returns null before attach, unless a base context was recorded, rather than wrapping a
        // null context.
        if (super.getContext() == null && !hasBaseContext) {
            return null;
        }
        // Builds the wrapper here when getContext is asked before onAttach has done so.
        initializeComponentContext();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // A new wrapper is made on every call, around the inflater passed in rather than the
        // cached contextWrapper.
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Inflated views get a context tied to this fragment's component, so views can be injected
        // too.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    /**
     * The inherited factory is fetched on each call and only passed along as the fallback.
     */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Uses the component's view-model factory and falls back to the default one.
        return DefaultViewModelFactories.getFragmentFactory(this,
                super.getDefaultViewModelProviderFactory());
    }
}
