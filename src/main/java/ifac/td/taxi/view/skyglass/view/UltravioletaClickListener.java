/*
 * Click listener for the activation icon that forwards each click to the activity's
 * onUltravioletaClick, which starts an activation unless one is already running.
 */
package ifac.td.taxi.view.skyglass.view;

import android.view.View;

final class UltravioletaClickListener implements View.OnClickListener {

    private final SkyGlassConfActivity activity;

    private UltravioletaClickListener(SkyGlassConfActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SkyGlassConfActivity activity) {
        return new UltravioletaClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onUltravioletaClick(v);
    }
}
