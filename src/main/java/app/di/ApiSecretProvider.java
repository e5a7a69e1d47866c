package app.di;

/**
 * Factory for a String bound from the module's getEmptyValue.
 */
public final class ApiSecretProvider implements dagger.internal.Factory<String> {
  public static String provideApiSecret() {
    return dagger.internal.Preconditions.d(AppModule.INSTANCE.getEmptyValue());
  }
}
