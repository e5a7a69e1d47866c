package app.di;

/**
 * Factory for a String bound from the module's getDefaultAppId.
 */
public final class ApiKeyProvider implements dagger.internal.Factory<String> {
  public static String provideApiKey() {
    return dagger.internal.Preconditions.d(AppModule.INSTANCE.getDefaultAppId());
  }
}
