/*
 * Returns AppModule's getBaseUrlTemplate string, throwing through Dagger's check if null.
 */
package app.di;

public final class DeviceIdProvider {
  public static String provideDeviceId() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.getBaseUrlTemplate());
  }
}
