/*
 * Returns AppModule's getDefaultAppId string, throwing through Dagger's check if null.
 */
package app.di;

public final class ApiKeyProvider {
  public static String provideApiKey() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.getDefaultAppId());
  }
}
