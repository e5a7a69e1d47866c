/*
 * Injects the delegated login fragment from a fragment-scoped component: componentManager() builds
 * the FragmentComponentManager lazily, generatedComponent() reads the component from it, and
 * inject() casts that to SecondScreenLoginComponent. Each onAttach builds the context wrapper
 * before injecting; getContext(), the layout inflater and the view-model factory then route
 * through this fragment's component.
 */
package secondscreen;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import base.BaseFragment;



import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.flags.FragmentGetContextFix;

import tv.accedo.one.app.authentication.pages.login.tve.delegated.TveDelegatedLoginFragment;


/**
 * Hosts this fragment's component and context wrapper, and injects the fragment once, on its first
 * attach.
 */
public abstract class TveDelegatedLoginFragmentBase extends BaseFragment implements GeneratedComponentManagerHolder {
  /**
   * Null until the first attach or getContext() call; never replaced afterwards.
   */
  public ContextWrapper componentContext;

  /**
   * When true, getContext() still returns the wrapper after super.getContext() has gone null.
   */
  public boolean usesCompatContext;

  /**
   * Volatile so that the double-checked locking in componentManager() never hands another thread a
   * half-built manager.
   */
  public volatile FragmentComponentManager cachedComponentManager;

  public final Object componentLock = new Object();

  /**
   * Never reset, so a detached and reattached fragment is not injected again.
   */
  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * Creates the manager lazily, at most once per instance, and then returns the same manager on
   * every call.
   */
  public final FragmentComponentManager componentManager() {
    if (cachedComponentManager == null) {
      synchronized (componentLock) {
        if (cachedComponentManager == null) {
          cachedComponentManager = createComponentManager();
        }
      }
    }
    return cachedComponentManager;
  }

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  /**
   * Runs only while no wrapper exists, so the first base context wins. usesCompatContext is fixed
   * at the same moment.
   */
  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      usesCompatContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Read before initializeComponentContext(), so it is null on a first attach and the check
    // passes; a reattach to another activity throws IllegalStateException.
    ContextWrapper wrappedContext = componentContext;
    Preconditions.checkState(
        wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    // The wrapper is set up before inject(), so getContext() already returns it during injection.
    initializeComponentContext();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    // In androidx, super.onAttach(Context) calls onAttach(Activity) itself when an activity hosts
    // the fragment, so the two lines below then find the work done.
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public Context getContext() {
    if (super.getContext() == null && !usesCompatContext) {
      // Example: before any attach super.getContext() is null and usesCompatContext is false, so
      // this returns null instead of wrapping nothing.
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // A new inflater is cloned with a wrapper over the parent's, so views inflated here see this
    // fragment's component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  public void inject() {
    if (!injected) {
      // The flag is set before the call, so a repeat onAttach never injects twice. The casts throw
      // if the component or the unwrapped fragment is of another type.
      injected = true;
      ((SecondScreenLoginComponent) generatedComponent()).inject(UnsafeCasts.<TveDelegatedLoginFragment>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory creates the view models it knows from the component and passes others to the
    // default factory.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
