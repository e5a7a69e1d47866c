/*
 * Returns AppModule's getEmptyValue string, throwing through Dagger's check if null.
 */
package app.di;

public final class ApiSecretProvider {
  public static String provideApiSecret() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.getEmptyValue());
  }
}
