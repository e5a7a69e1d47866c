/*
 * Creates one ActivityComponentManager per activity on first use. It injects the player activity
 * through the component's VideoPlayerHostComponent interface as soon as a context is available,
 * and it ties the saved-state holder to the activity's create and destroy. The cast in inject()
 * requires the concrete subclass to be VideoPlayerActivity and the generated component to
 * implement that interface.
 */
package videoplayer;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import base.BaseActivity;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import tv.accedo.one.app.playback.VideoPlayerActivity;

/**
 * Hilt-style base for the player activity: owns its component manager, injects once when a
 * context is available and hands the Hilt view-model factory to its screens.
 */
public abstract class VideoPlayerActivityBase extends BaseActivity implements GeneratedComponentManagerHolder {

  /**
   * Together with the lock, volatile gives double-checked creation in componentManager(). The
   * manager is built only once even when two threads ask at the same time, and later reads skip
   * the lock.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private SavedStateHandleHolder savedStateHandleHolder;

  private boolean injected = false;

  protected VideoPlayerActivityBase() {
    // The listener runs when the context becomes available during super.onCreate, so fields are
    // injected before the code after that call uses them.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only an application that holds generated components supplies the holder. Otherwise the field
    // stays null and onDestroy skips clearing it.
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      // An invalid holder is given the activity's default view-model creation extras.
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }

  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ActivityComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected void inject() {
    // The flag limits injection to one call, even if inject() is reached again.
    if (!injected) {
      injected = true;
      ((VideoPlayerHostComponent) generatedComponent()).inject(UnsafeCasts.<VideoPlayerActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the superclass factory, so Hilt view models come from the activity's component and all
    // other view models fall back to that factory.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
