package playerhost;

import tv.accedo.one.app.bootstrap.BootstrapActivity;

/**
 * Injector the activity component implements; the Hilt base of BootstrapActivity casts the activity component to it.
 */
public interface PlayerHostComponent {
    void inject(BootstrapActivity bootstrapActivity);
}
