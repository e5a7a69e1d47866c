package app.di;

/**
 * Factory for a String bound from the module's getShortAppId.
 */
public final class BaseUrlProvider implements dagger.internal.Factory<String> {
  public static String provideBaseUrl() {
    return dagger.internal.Preconditions.d(AppModule.INSTANCE.getShortAppId());
  }
}
