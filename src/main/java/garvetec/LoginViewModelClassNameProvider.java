package garvetec;

import dagger.internal.Preconditions;

public final class LoginViewModelClassNameProvider implements dagger.internal.Factory<String> {
  /**
   * Static provider. It returns the name after passing it through Preconditions.checkNotNullFromProvides.
   */
  public static String provideViewModelClassName() {
    return Preconditions.checkNotNullFromProvides(LoginViewModelClassName.viewModelClassName());
  }

  @Override
  public String get() {
    return provideViewModelClassName();
  }
}
