package app.di;

/**
 * Factory for a String bound from the module's getBaseUrlTemplate.
 */
public final class DeviceIdProvider implements dagger.internal.Factory<String> {
  public static String provideDeviceId() {
    return dagger.internal.Preconditions.d(AppModule.INSTANCE.getBaseUrlTemplate());
  }
}
