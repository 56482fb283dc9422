/*
 * Passes each shared-preference change callback to ImportesActivity.onPreferenceChanged, with the
 * same preferences object and key.
 */
package ifac.td.taxi.view.activity;

import android.content.SharedPreferences;

final class ImportesPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Held strongly, so whatever keeps this listener registered also keeps the activity reachable.
     */
    private final ImportesActivity activity;

    private ImportesPreferenceListener(ImportesActivity activity) {
        this.activity = activity;
    }

    public static SharedPreferences.OnSharedPreferenceChangeListener create(ImportesActivity activity) {
        return new ImportesPreferenceListener(activity);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        activity.onPreferenceChanged(sharedPreferences, key);
    }
}
