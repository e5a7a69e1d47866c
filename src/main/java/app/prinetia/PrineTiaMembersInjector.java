package app.prinetia;

import app.repository.ConfigRepository;


import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaFragment;

/**
 * Field injection for {@link PrineTiaFragment}.
 *
 * <p>Fields being injected:
 *
 * <ol>
 *   <li>{@link PrineTiaFragment#configRepository}
 * </ol>
 */
public final class PrineTiaMembersInjector {
  /**
   * Injects the given {@code injectedField} argument into the {@link
   * PrineTiaFragment#configRepository} field.
   */
  public static void injectViewModelFactory(PrineTiaFragment instance,
      ConfigRepository injectedField) {
    // Plain assignment without a null check. Calling it again replaces the earlier value.
    instance.configRepository = injectedField;
  }
}
