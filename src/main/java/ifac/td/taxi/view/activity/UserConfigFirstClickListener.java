/*
 * Turns a view click into a call to UserConfigActivity.showDeleteDatePicker with the tapped view;
 * the constructor is private, and create binds each listener to one activity.
 */
package ifac.td.taxi.view.activity;

import android.view.View;

final class UserConfigFirstClickListener implements View.OnClickListener {
    private final UserConfigActivity activity;

    private UserConfigFirstClickListener(UserConfigActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(UserConfigActivity activity) {
        return new UserConfigFirstClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.showDeleteDatePicker(v);
    }
}
