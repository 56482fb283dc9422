/*
 * Click listener for the courtesy icon that forwards each click to the activity's onCourtesyClick,
 * which posts the stop code through the controller.
 */
package ifac.td.taxi.view.skyglass.view;

import android.view.View;

final class CourtesyClickListener implements View.OnClickListener {
    private final SkyGlassConfActivity activity;

    private CourtesyClickListener(SkyGlassConfActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SkyGlassConfActivity activity) {
        return new CourtesyClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onCourtesyClick(v);
    }
}
