/*
 * Application base that owns one ApplicationComponentManager and injects the concrete
 * OneApplication once in onCreate. The manager receives a supplier that builds AppComponent around
 * an ApplicationContextModule for this application. generatedComponent() delegates to the manager,
 * and injectOnce() casts its result to OneApplicationInjector.
 */
package app.injection;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import tv.accedo.one.app.OneApplication;

/**
 * Application base that builds the generated application component and injects
 * {@link OneApplication} in {@link #onCreate()}.
 */
public abstract class InjectingApplication extends Application implements GeneratedComponentManager<Object> {
    public final ApplicationComponentManager componentManager =
            new ApplicationComponentManager(new ComponentSupplier() {
                @Override
                public Object get() {
                    return AppComponent.builder().applicationContextModule(new ApplicationContextModule(InjectingApplication.this)).build();
                }
            });

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final ApplicationComponentManager getComponentManager() {
        return componentManager;
    }

    public boolean injected = false;

    /**
     * Injects the application through the generated component, at most once.
     */
    public void injectOnce() {
        if (!injected) {
            // The flag is set before the call, so a second onCreate or a throwing injection does
            // not inject again.
            injected = true;
            ((OneApplicationInjector) generatedComponent()).injectApplication(UnsafeCasts.<OneApplication>unsafeCast(this));
        }
    }

    @Override
    public void onCreate() {
        // Injection precedes super.onCreate(), so a subclass that calls super.onCreate() first
        // finds its fields set when its own code resumes.
        injectOnce();
        super.onCreate();
    }
}
