/*
 * Turns a view click into a call to ImportesActivity.onSkyglassTapped, passing the tapped view on;
 * create is the only way to build one, and it binds each listener to one activity.
 */
package ifac.td.taxi.view.activity;

import android.view.View;

final class ImportesActionClickListener implements View.OnClickListener {
    private final ImportesActivity activity;

    private ImportesActionClickListener(ImportesActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ImportesActivity activity) {
        return new ImportesActionClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onSkyglassTapped(v);
    }
}
