package ifac.td.taxi.config;

/**
 * Tells whether the configuration must be downloaded again. Set at start-up when the app was
 * updated from a version whose configuration is outdated.
 */
public class ConfigReader {
    private static boolean updateRequired = false;

    public static void setUpdateRequired(boolean required) {
        updateRequired = required;
    }

    public boolean hasPendingReads() {
        return updateRequired;
    }
}
