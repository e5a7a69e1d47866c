package garvetec;

import dagger.internal.d_2;

public final class LoginViewModelClassNameProvider implements dagger.internal.c_2<String> {
  /**
   * Static provider. It returns the name after passing it through d_2.d.
   */
  public static String provideViewModelClassName() {
    return d_2.d(LoginViewModelClassName.viewModelClassName());
  }
}
