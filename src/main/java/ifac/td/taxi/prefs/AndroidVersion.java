package ifac.td.taxi.prefs;

import android.os.Build;

/**
 * Checks of the Android version the app runs on.
 */
public class AndroidVersion {

    private AndroidVersion() {
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Recent Android is Nougat (API 24) or later, the newest release the app's support libraries
     * (25.x) target.
     */
    public static boolean isRecent() {
        return isNougatOrLater();
    }
}
