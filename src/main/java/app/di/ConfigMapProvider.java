package app.di;

import java.util.Map;

/**
 * Factory for the string map returned by getApplicationIds.
 */
public final class ConfigMapProvider implements dagger.internal.Factory<Map<String, String>> {
  public static Map<String, String> provideConfigMap() {
    return dagger.internal.Preconditions.d(AppModule.INSTANCE.getApplicationIds());
  }
}
