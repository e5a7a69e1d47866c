package app.pageargs;

import tv.accedo.one.app.page.PageFragment;

/**
 * Injects dependencies into {@link PageFragment}.
 */
public interface PageFragmentComponent {
  /**
   * Injects dependencies into the given fragment.
   */
  void inject(PageFragment baseViewPager3Fragment);
}
