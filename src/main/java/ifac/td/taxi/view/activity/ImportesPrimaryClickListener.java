/*
 * Turns a view click into a call to ImportesActivity.onLightTapped, passing the tapped view;
 * create is the only way to build one, and it binds it to a single activity.
 */
package ifac.td.taxi.view.activity;

import android.view.View;

final class ImportesPrimaryClickListener implements View.OnClickListener {
    private final ImportesActivity activity;

    private ImportesPrimaryClickListener(ImportesActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ImportesActivity activity) {
        return new ImportesPrimaryClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onLightTapped(v);
    }
}
