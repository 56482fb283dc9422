/*
 * Writes the account's name and scope under two keys of one private preferences file, which create
 * opens from a Context.
 */
package ifac.td.taxi.data.source;

import android.content.Context;
import android.content.SharedPreferences;

import ifac.td.taxi.billing.model.environment.EnvironmentScopedName;

/**
 * Keeps the driver's API account in the app's private preferences.
 */
public class DataStore {

    private static final String PREFS_NAME = "api_account";
    private static final String KEY_NAME = "name";
    private static final String KEY_SCOPE = "scope";

    private final SharedPreferences prefs;

    private DataStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static DataStore create(Context context) {
        return new DataStore(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    /**
     * apply updates the in-memory preferences at once and writes the file in the background. It
     * gives no result to check.
     */
    public void save(EnvironmentScopedName account) {
        prefs.edit()
                .putString(KEY_NAME, account.getName())
                .putString(KEY_SCOPE, account.getScope())
                .apply();
    }
}
