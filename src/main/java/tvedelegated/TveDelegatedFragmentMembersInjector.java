/*
 * Sets the configRepository field of a TveDelegatedLoginFragment directly, and the private
 * constructor keeps the class a holder of static methods.
 */
package tvedelegated;

import app.repository.ConfigRepository;
import tv.accedo.one.app.authentication.pages.login.tve.delegated.TveDelegatedLoginFragment;

/**
 * Static field injectors for {@link TveDelegatedLoginFragment}.
 */
public final class TveDelegatedFragmentMembersInjector {
  private TveDelegatedFragmentMembersInjector() {
  }

  public static void injectConfigRepository(TveDelegatedLoginFragment instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }
}
