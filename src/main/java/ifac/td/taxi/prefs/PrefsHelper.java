package ifac.td.taxi.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ifac.td.taxi.app.App;

/**
 * Reads and writes single settings in the app's default shared preferences. The writers take the
 * value before the key.
 */
public class PrefsHelper {

    /**
     * The card payment credentials, each stored under its own name: UN the public key, UP the
     * secret, CI the merchant id and CS the merchant pin code.
     */
    public enum Credential {
        UN, UP, CI, CS
    }

    private PrefsHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveString(Context context, String value, String key) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Null when the key is not stored.
     */
    public static String readStringSafe(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void saveInt(Context context, int value, String key) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putInt(Context context, int value, String key) {
        saveInt(context, value, key);
    }

    public static int readInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putBoolean(Context context, boolean value, String key) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean readBooleanOrDefault(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    /**
     * False when the key is not stored.
     */
    public static boolean readBooleanSafe(Context context, String key) {
        return readBooleanOrDefault(context, key, false);
    }

    /**
     * Null when the credential is not stored.
     */
    public static String readCredential(Credential credential) {
        return readStringSafe(App.getInstance(), credential.name());
    }

    public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
