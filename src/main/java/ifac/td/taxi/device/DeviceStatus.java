package ifac.td.taxi.device;

import ifac.td.taxi.data.LocationTracker;

/**
 * The taxi's state as the location tracker keeps it, and the figures of the device report (M98).
 * Nothing in the app sets the report figures yet, so they read 0.
 */
public class DeviceStatus {
    private static int statusDigit = 0;
    private static int modeDigit = 0;
    private static int optionDigit = 0;
    private static int reportNumber = 0;
    private static int reportCode = 0;

    private DeviceStatus() {
    }

    public static boolean isOccupied() {
        return LocationTracker.isOccupiedState();
    }

    public static int getZone() {
        return LocationTracker.getCurrentZoneId();
    }

    public static int getSubzone() {
        return LocationTracker.getCurrentSubZoneId();
    }

    public static int getStatusDigit() {
        return statusDigit;
    }

    public static int getModeDigit() {
        return modeDigit;
    }

    public static int getOptionDigit() {
        return optionDigit;
    }

    public static int getReportNumber() {
        return reportNumber;
    }

    public static int getReportCode() {
        return reportCode;
    }
}
