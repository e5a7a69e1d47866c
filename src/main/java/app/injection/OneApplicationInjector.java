package app.injection;

import tv.accedo.one.app.OneApplication;

/**
 * Provides member-injection functionality for {@link OneApplication}.
 */
public interface OneApplicationInjector {
    /**
     * Injection point for our {@link OneApplication}.
     *
     * @param oneApplication the application to inject
     */
    void injectApplication(OneApplication oneApplication);
}
