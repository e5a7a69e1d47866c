/*
 * One method through which the component fills the bootstrap activity's fields.
 */
package playerhost;

import tv.accedo.one.app.bootstrap.BootstrapActivity;

/**
 * Injects dependencies into {@link BootstrapActivity}; the activity component implements it.
 */
public interface PlayerHostComponent {
  void inject(BootstrapActivity bootstrapActivity);
}
