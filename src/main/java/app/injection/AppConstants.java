package app.injection;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants used across the application.
 */
public final class AppConstants {

    /**
     * Default flag setting.
     */
    public static final Boolean DEFAULT_FLAG = Boolean.FALSE;

    /**
     * Shared zero-length table, so callers can return it instead of allocating a new empty array.
     */
    public static final String[][] EMPTY_PATH_TABLE = new String[0][];

    /**
     * Route paths of detail screens.
     */
    public static final String[] DETAIL_PATHS = {
        "/page",
        "/details",
        "/playback"
    };

    /**
     * Route paths of the other screens.
     */
    public static final String[] SCREEN_PATHS = {
        "/favorites",
        "/settings",
        "/program-list",
        "/search",
        "/terms-and-conditions",
        "/history",
        "/purchase",
        "/diagnostic",
        "/diagnostic/ui-test",
        "/diagnostic/about"
    };

    /**
     * Whether analytics is enabled on this platform.
     */
    public static final Boolean ANALYTICS_ENABLED = DEFAULT_FLAG;

    /**
     * Whether tracking is enabled on this platform; follows {@link #ANALYTICS_ENABLED}.
     */
    public static final Boolean TRACKING_ENABLED = ANALYTICS_ENABLED;

    /**
     * Whether the config is read from the bundled raw resource instead of the backend.
     */
    public static final Boolean USE_BUNDLED_CONFIG = DEFAULT_FLAG;

    public static final Boolean LOGS_ENFORCED = DEFAULT_FLAG;

    /**
     * Maps the platform identifier to the app ID used by the backend.
     */
    public static final Map<String, String> PLATFORM_APP_IDS = new HashMap<String, String>() {{
        // A single entry keyed "android"; a lookup with any other platform key returns null. The
        // map is a mutable HashMap subclass, so its contents can change at runtime.
        put("android", "YOUR_APP_ID");
    }};
}
