/*
 * Lets the player fragment draw its dependencies from a fragment-scoped component:
 * componentManager() builds one FragmentComponentManager on first use, generatedComponent() asks
 * it for the component, and inject() casts that to VideoPlayerComponent and fills this fragment.
 * Both onAttach overloads build the context wrapper and then inject, so fields are set before
 * onCreate. getContext() and onGetLayoutInflater() hand out wrappers tied to this fragment.
 */
package playerscreen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;
import androidx.fragment.app.Fragment;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import tv.accedo.one.app.playback.VideoPlayerFragment;
import videoplayer.VideoPlayerComponent;

/**
 * Hilt-style base for the player fragment: owns a lazily created component manager, wraps the
 * context and inflater, gives the injected view-model factory, and injects once on attach.
 */
public abstract class FragmentActivityDependent extends Fragment implements GeneratedComponentManagerHolder {

  /**
   * Null until componentManager() first runs, then the one manager for this instance.
   */
  public volatile FragmentComponentManager componentManagerInstance;

  /**
   * Final, so every thread locks the same object; it guards only manager creation.
   */
  public final Object componentManagerLock = new Object();

  /**
   * Never reset, so even a detach and reattach does not inject a second time.
   */
  public boolean injected = false;

  // Lazily created with double-checked locking.
  public final FragmentComponentManager componentManager() {
    // The volatile field plus a second check under the lock ensure only one manager is created
    // even with concurrent callers.
    if (componentManagerInstance == null) {
      synchronized (componentManagerLock) {
        if (componentManagerInstance == null) {
          componentManagerInstance = createComponentManager();
        }
      }
    }
    return componentManagerInstance;
  }

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }


  public android.content.ContextWrapper componentContext;
  /**
   * When true, getContext() keeps returning the wrapper after super.getContext() has turned null.
   */
  public boolean contextInitialized;
  private void initializeComponentContext() {

      // The wrapped context is built once and reused; later calls keep the first wrapper.
      if (componentContext == null) {
        componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
        // Read from the same base context at the same moment, so the flag is fixed once the
        // wrapper exists.
        contextInitialized = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory creates the view models it knows from the component and passes others to the
    // default factory.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public Context getContext() {
    // Before attach, with nothing initialized, this returns null just as the plain fragment would,
    // instead of building a wrapper around no context.
    if (super.getContext() == null && !contextInitialized) {
      return null;
    }
    // Example: once attached to an activity, the first call builds the wrapper over it and every
    // later call returns that same object.
    initializeComponentContext();
    return componentContext;
  }

  public void inject() {
    // The flag makes injection happen only once, even though both onAttach overloads call it.
    if (!injected) {
      injected = true;
      ((VideoPlayerComponent) generatedComponent()).inject(UnsafeCasts.<VideoPlayerFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Read before initializeComponentContext(), so on a first attach it is null and the check
    // passes.
    android.content.ContextWrapper wrapper = componentContext;
    // A fragment that is reattached to a different activity would keep a wrapper over the old one,
    // so this fails fast instead.
    Preconditions.checkState(
      wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
      "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    initializeComponentContext();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    // The androidx Fragment's onAttach(Context) itself calls onAttach(Activity) when an activity
    // hosts it, so usually the two lines below find the wrapper built and injection done.
    super.onAttach(context);

    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views get a context tied to this fragment's component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
