package app.prinetia;

import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaFragment;

/**
 * Injects dependencies into {@link PrineTiaFragment}.
 */
public interface PrineTiaFragmentComponent {
  /**
   * Injects dependencies into the given fragment.
   */
  void inject(PrineTiaFragment baseViewPager3Fragment);
}
