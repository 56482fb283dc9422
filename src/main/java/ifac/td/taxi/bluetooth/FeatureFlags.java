package ifac.td.taxi.bluetooth;

/**
 * The taximeter lock. The dispatch configuration says whether the meter must be locked
 * (setEnabled), and the meter reports the lock value it holds (setRequested, from its ":N" frame).
 * While the two differ, the lock value is sent again.
 */
public class FeatureFlags {
    private static boolean enabled = false;
    /**
     * -1 until the meter reports its lock value.
     */
    private static long requested = -1;

    private FeatureFlags() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void setRequested(long value) {
        requested = value;
    }

    /**
     * 1 when the configuration locks the meter, otherwise 0.
     */
    public static long getLockValue() {
        return enabled ? 1 : 0;
    }

    /**
     * A taximeter status code of 0 means the meter does not answer, so nothing is sent then.
     */
    public static boolean isLockRequired(int txStatusCode) {
        return txStatusCode != 0 && requested != getLockValue();
    }
}
