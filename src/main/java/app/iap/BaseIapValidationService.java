/*
 * Gives a background IntentService dependency injection: one ServiceComponentManager is built
 * lazily on first use, and the service's dependencies are injected once, before IntentService does
 * its own setup.
 */
package app.iap;

import android.app.IntentService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import iap.IapNavigationComponent;
import tv.accedo.one.app.iap.IAPValidationService;

/**
 * Hilt-style base for the background purchase validation service: owns a lazily created component
 * manager and injects once in onCreate, before the service runs.
 */
public abstract class BaseIapValidationService extends IntentService implements GeneratedComponentManagerHolder {

  /**
   * Double-checked against the lock below, so concurrent first calls share one manager.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  protected BaseIapValidationService(String name) {
    super(name);
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ServiceComponentManager(this);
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
    // The flag is set first, so a repeated call does not inject again.
    if (!injected) {
      injected = true;
      ((IapNavigationComponent) generatedComponent()).inject(UnsafeCasts.<IAPValidationService>unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    // Injecting before super.onCreate fills the fields before IntentService starts its worker
    // thread and begins handing it intents.
    inject();
    super.onCreate();
  }
}
