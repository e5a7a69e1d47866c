package app.di;

/**
 * Factory for a String bound from the module's getBootstrapActivityName.
 */
public final class BuildTypeProvider implements dagger.internal.Factory<String> {
  public static String provideBuildType() {
    return dagger.internal.Preconditions.d(AppModule.INSTANCE.getBootstrapActivityName());
  }
}
