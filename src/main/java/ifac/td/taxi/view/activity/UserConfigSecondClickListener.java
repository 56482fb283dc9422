/*
 * Turns a view click into a call to UserConfigActivity.requestShiftsPassword with the tapped view;
 * create is the only way to get one, and it binds each listener to one activity.
 */
package ifac.td.taxi.view.activity;

import android.view.View;

final class UserConfigSecondClickListener implements View.OnClickListener {
    private final UserConfigActivity activity;

    private UserConfigSecondClickListener(UserConfigActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(UserConfigActivity activity) {
        return new UserConfigSecondClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.requestShiftsPassword(v);
    }
}
