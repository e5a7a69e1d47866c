package app.di;

/**
 * Factory for a String bound from the module's getDefaultLanguage.
 */
public final class FlavorProvider implements dagger.internal.Factory<String> {
  public static String provideFlavor() {
    return dagger.internal.Preconditions.d(AppModule.INSTANCE.getDefaultLanguage());
  }
}
