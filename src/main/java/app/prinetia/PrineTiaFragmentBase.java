/*
 * Hilt base class for the PrineTia fragment that serves the fragment's component manager through
 * GeneratedComponentManagerHolder. It swaps the fragment's context for a component-aware wrapper
 * and injects fields once on attach. Attaching creates the wrapper and then calls inject. inject
 * obtains the component through componentManager(), casts it to PrineTiaFragmentComponent and
 * passes this fragment to it. getContext, the layout inflater and the view model factory all route
 * through that wrapper or component, so they share one component per fragment.
 */
package app.prinetia;


import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaFragment;

public abstract class PrineTiaFragmentBase extends BaseFragment implements GeneratedComponentManagerHolder {
  /**
   * Set only while null, so a later attach reuses the wrapper built at the first one.
   */
  public ContextWrapper contextWrapper;

  /**
   * Read from FragmentGetContextFix at wrapper creation; when true, getContext still returns the
   * wrapper after the base context is gone.
   */
  public boolean contextReady;

  /**
   * Volatile so that a thread skipping the lock in componentManager() sees a fully constructed
   * manager.
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  private void initializeComponentContext() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /**
   * Returns the component manager of this fragment, creating it on first use.
   */
  public final FragmentComponentManager componentManager() {
    // First check avoids locking on every call; the check repeated under componentLock keeps
    // creation to one manager.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }

    return componentManager;
  }

  /**
   * Creates the component manager for this fragment.
   */
  public FragmentComponentManager createComponentManager() {
    // Public and non-final, so a subclass can supply a different manager; componentManager() still
    // caches whatever it returns.
    return new FragmentComponentManager(this);
  }

  /**
   * The generated component for this fragment. The type is used in the implementation of {@link
   * #inject}.
   */
  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Before attach, or after detach without contextReady, there is nothing to wrap, so null is
    // returned.
    if (super.getContext() == null && !contextReady) {
      return null;
    }
    initializeComponentContext();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The fragment's default factory becomes the fallback inside the Hilt factory, so injected
    // view models and ordinary ones are both served.
    return DefaultViewModelFactories.getFragmentFactory(
        this,
        super.getDefaultViewModelProviderFactory());
  }

  /**
   * Injects the dependencies into this fragment once.
   *
   * <p>This is called from both {@code onAttach} overloads.
   */
  public void inject() {
    if (!injected) {
      // Marking first means a re-entrant or second onAttach call skips injection.
      injected = true;
      ((PrineTiaFragmentComponent) generatedComponent()).inject(UnsafeCasts.<PrineTiaFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = this.contextWrapper;
    // If a wrapper already exists, its activity must match the one now attaching; otherwise
    // checkState throws with the message.
    Preconditions.checkState(
        contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Cloning with the wrapper lets inflated views reach this fragment's component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public void onAttach(Context context) {
    // Same setup as the Activity overload but without the activity check; inject's flag stops
    // double injection when both overloads run.
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }
}
