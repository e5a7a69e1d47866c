package app.dialogs;


import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.flags.FragmentGetContextFix;

import base.BaseSupportFragment;
import tv.accedo.one.app.dialogs.OneLegalDialogFragment;

/**
 * Base fragment class extending {@link BaseFragment} with Hilt dependency injection
 */
public abstract class BaseLegalDialogFragment extends BaseSupportFragment implements GeneratedComponentManagerHolder {

    /**
     * The singleton instance of the {@link FragmentComponentManager} that is being held.
     */
    public volatile FragmentComponentManager componentManagerInstance;

    /**
     * The lock ensuring component manager instance is initialized in a thread-safe manner.
     */
    public final Object componentLock = new Object();

    /**
     * Flag indicating whether the fragment has been injected
     */
    public boolean injected = false;

    /**
     * The context wrapper returned by {@link #getContext()}.
     */
    public ContextWrapper componentContext;

    /**
     * Whether {@link #getContext()} may return the wrapped context while the fragment is detached.
     */
    public boolean externalContextReady;

    /**
     * Returns the generated Dagger component.
     */
    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * Creates a new component manager that ultimately returns the Dagger component.
     *
     * @return a new {@link FragmentComponentManager} for this fragment.
     */
    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Returns the singleton instance of the {@link FragmentComponentManager}.
     *
     * @return the singleton instance of the {@link FragmentComponentManager} that is being held.
     */
    public final FragmentComponentManager componentManager() {
        // Double-checked locking: the volatile field makes the unlocked read see a fully built
        // manager, and the lock ensures createComponentManager runs at most once.
        if (componentManagerInstance == null) {
            synchronized (componentLock) {
                if (componentManagerInstance == null) {
                    componentManagerInstance = createComponentManager();
                }
            }
        }
        return componentManagerInstance;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so view models requested by this fragment can be built from
        // the injected graph, falling back to the default factory otherwise.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        final ContextWrapper wrappedContext = this.componentContext;

        // A second attach is allowed only to the same activity; attaching to a different one would
        // leave the cached wrapper and injected members tied to the old activity.
        Preconditions.checkState(
                wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments "
                        + "should not be retained.");

        // The wrapper must exist before inject, so the component sees a live context.
        initializeComponentContext();
        // Guarded by the injected flag, so both onAttach overloads running on one attach inject
        // only once.
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public Context getContext() {
        // While detached, return null like a plain fragment unless the wrapper was built over a
        // device-protected context, which stays usable after detach.
        if (super.getContext() == null && !externalContextReady) {
            return null;
        }
        // Lazily builds the wrapper here too, since getContext may be called before onAttach has
        // created it.
        initializeComponentContext();
        return componentContext;
    }

    public void inject() {
        if (!injected) {
            // Set before injecting so a reentrant call during injection does nothing; the cast
            // requires the owner to be a OneLegalDialogFragment.
            injected = true;
            ((LegalDialogComponent)
                    generatedComponent())
                    .inject(
                            UnsafeCasts.<OneLegalDialogFragment>unsafeCast(this));
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The inflater is cloned over a wrapped context so views inflated by this fragment resolve
        // against the fragment's component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    private void initializeComponentContext() {
        // Built only once; later attaches keep the first wrapper, which the check in
        // onAttach(Activity) relies on.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            externalContextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
}
