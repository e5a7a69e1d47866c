package garvetec;

import dagger.internal.Preconditions;

public final class WebViewViewModelClassNameProvider implements dagger.internal.Factory<String> {
  /**
   * Static provider. It returns the name after passing it through Preconditions.checkNotNullFromProvides.
   */
  public static String provideViewModelClassName() {
    return Preconditions.checkNotNullFromProvides(WebViewViewModelClassName.viewModelClassName());
  }

  @Override
  public String get() {
    return provideViewModelClassName();
  }
}
