/*
 * Returns AppModule's getDefaultLanguage string, throwing through Dagger's check if null.
 */
package app.di;

public final class FlavorProvider {
  public static String provideFlavor() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.getDefaultLanguage());
  }
}
