/*
 * Returns AppModule's getShortAppId string, throwing through Dagger's check if null.
 */
package app.di;

public final class BaseUrlProvider {
  public static String provideBaseUrl() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.getShortAppId());
  }
}
