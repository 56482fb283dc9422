/*
 * Adapter that forwards shared-preference change callbacks to the activity's onPreferenceChanged.
 * The activity creates one instance and keeps it in a field, so the same object is registered in
 * onResume and unregistered in onStop.
 */
package ifac.td.taxi.view.skyglass.view;

import android.content.SharedPreferences;

final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final SkyGlassConfActivity activity;

    private PreferenceChangeListener(SkyGlassConfActivity activity) {
        this.activity = activity;
    }

    public static SharedPreferences.OnSharedPreferenceChangeListener create(SkyGlassConfActivity activity) {
        return new PreferenceChangeListener(activity);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        activity.onPreferenceChanged(preferences, key);
    }
}
