/*
 * Returns AppModule's getApplicationIds string map, throwing through Dagger's check if null.
 */
package app.di;

import java.util.Map;

public final class ConfigMapProvider {
  public static Map<String, String> provideConfigMap() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.getApplicationIds());
  }
}
