/*
 * Returns AppModule's getBootstrapActivityName string, throwing through Dagger's check if null.
 */
package app.di;

public final class BuildTypeProvider {
  public static String provideBuildType() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.getBootstrapActivityName());
  }
}
