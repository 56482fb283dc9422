/*
 * Keeps one token value in a private SharedPreferences file, exposed through TokenView: setToken
 * stores it, getToken reads it back, isReady reports whether one is stored and refresh deletes it.
 * A single instance built on the application context serves the whole process.
 */
package ifac.td.taxi.data.shifts;

import android.content.Context;

import ifac.td.taxi.billing.model.TokenValue;
import ifac.td.taxi.billing.model.view.TokenView;

public class ShiftsPasswordStore implements TokenView {

    public static final String PREFS_NAME = "shifts_password";
    public static final String PASSWORD_KEY = "shifts_password.value";

    private static ShiftsPasswordStore instance;

    private final Context context;

    private ShiftsPasswordStore(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context decides the instance; only its application context is kept, so no
     * Activity is held by this singleton.
     */
    public static TokenView getInstance(Context context) {
        if (instance == null) {
            instance = new ShiftsPasswordStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void setToken(TokenValue token) {
        if (this.context != null) {
            // Mode 0 is private; apply writes to disk in the background while the new value is
            // readable at once. The token must not be null.
            context.getSharedPreferences(PREFS_NAME, 0)
                    .edit()
                    .putString(PASSWORD_KEY, token.getValue())
                    .apply();
        }
    }

    @Override
    public boolean isReady() {
        return this.context == null? false :
                context.getSharedPreferences(PREFS_NAME, 0).contains(PASSWORD_KEY);
    }

    @Override
    public TokenValue getToken() {
        String value;

        if (this.context != null) {
            value = context
                    .getSharedPreferences(PREFS_NAME, 0)
                    .getString(PASSWORD_KEY, "");
        } else {
            value = "";
        }

        return new TokenValue(value);
    }

    @Override
    public void refresh() {
        if (this.context != null) {
            context.getSharedPreferences(PREFS_NAME, 0)
                    .edit()
                    .remove(PASSWORD_KEY)
                    .apply();
        }
    }

}
